package com.IXVIVAN;

final class Audioplayer_1595042901_0044172664$17 implements TrackInfoListener {

    final Audioplayer_1595042901_0044172664 this$0;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
            // Dialog 3 is dismissed before dialog 2 is shown with the new track details.
            this$0.removeDialog(3);
            Audioplayer_1595042901_0044172664.access$4500(this$0);
            this$0.trackInfoStation = item.name;
            // A null result still opens the dialog, with the station name and link but empty
            // artist, title and album.
            if(trackinfo != null)
            {
                    this$0.trackInfoArtist = trackinfo.artist;
                    this$0.trackInfoTitle = trackinfo.title;
                    this$0.trackInfoAlbum = trackinfo.album;
            } else
            {
                    this$0.trackInfoArtist = "";
                    this$0.trackInfoTitle = "";
                    this$0.trackInfoAlbum = "";
            }
            this$0.trackInfoComment = "";
            this$0.trackInfoLink = item.url;
            Audioplayer_1595042901_0044172664.access$4300(this$0);
            // The flag is set before the dialog is shown, matching the order used in the fallback
            // runnable.
            this$0.trackInfoShown = true;
            Audioplayer_1595042901_0044172664.access$4700(this$0);
            this$0.showDialog(2);
    }

    Audioplayer_1595042901_0044172664$17(Audioplayer_1595042901_0044172664 audioplayer, AudioItem audioitem)
    {
            this$0 = audioplayer;
            item = audioitem;
    }
}
