package com.IXVIVAN;

final class Audioplayer_1595037909_513c8758cf$17
    implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Closes dialog 3 before filling the info fields and showing dialog 2.
        outer.removeDialog(3);
        Audioplayer_1595037909_513c8758cf.access$4500(outer);
        outer.infoItemTitle = item.title;
        // A null trackinfo leaves the title, artist and album blank rather than keeping the values
        // from the track shown before.
        if(trackinfo != null)
        {
            outer.infoTrackTitle = trackinfo.title;
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
        } else
        {
            outer.infoTrackTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        outer.infoComment = "";
        outer.infoItemDescription = item.description;
        Audioplayer_1595037909_513c8758cf.access$4300(outer);
        outer.trackInfoShown = true;
        Audioplayer_1595037909_513c8758cf.access$4700(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1595037909_513c8758cf outer;
    final AudioItem item;

    Audioplayer_1595037909_513c8758cf$17(Audioplayer_1595037909_513c8758cf audioplayer_1595037909_513c8758cf,
            AudioItem audioitem)
    {
        outer = audioplayer_1595037909_513c8758cf;
        item = audioitem;
    }
}
