package com.IXVIVAN;

final class Audioplayer$18 implements Runnable
{
    final Audioplayer this$0;
    final AudioItem audioItem;

    Audioplayer$18(Audioplayer audioplayer, AudioItem audioitem)
    {
        super();
        this$0 = audioplayer;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        // This is the same result as the track-info callback with no trackinfo.
        this$0.removeDialog(3);
        Audioplayer.access$4500(this$0);
        this$0.trackTitle = audioItem.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackYear = "";
        this$0.trackComment = "";
        this$0.trackLocation = audioItem.location;
        Audioplayer.access$4300(this$0);
        this$0.trackInfoReady = true;
        Audioplayer.access$4700(this$0);
        this$0.showDialog(2);
    }
}
