package com.IXVIVAN;

final class Audioplayer$17 implements TrackInfoListener
{
    final Audioplayer this$0;
    final AudioItem audioItem;

    Audioplayer$17(Audioplayer audioplayer, AudioItem audioitem)
    {
        super();
        this$0 = audioplayer;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is dismissed before dialog 2 is shown. A missing trackinfo still produces the
        // info dialog, with empty fields.
        this$0.removeDialog(3);
        Audioplayer.access$4500(this$0);
        this$0.trackTitle = audioItem.title;
        if (trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackYear = trackinfo.year;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackYear = "";
        }
        this$0.trackComment = "";
        this$0.trackLocation = audioItem.location;
        // The track fields are all set before this call and before trackInfoReady becomes true.
        Audioplayer.access$4300(this$0);
        this$0.trackInfoReady = true;
        Audioplayer.access$4700(this$0);
        this$0.showDialog(2);
    }
}
