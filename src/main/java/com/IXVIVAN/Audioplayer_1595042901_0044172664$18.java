package com.IXVIVAN;

final class Audioplayer_1595042901_0044172664$18 implements Runnable {

    final Audioplayer_1595042901_0044172664 this$0;
    final AudioItem item;

    @Override
    public final void run()
    {
            // Opens the same dialog as a successful lookup, but with every track field empty,
            // keeping only the station name and link.
            this$0.removeDialog(3);
            Audioplayer_1595042901_0044172664.access$4500(this$0);
            this$0.trackInfoStation = item.name;
            this$0.trackInfoArtist = "";
            this$0.trackInfoTitle = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoComment = "";
            this$0.trackInfoLink = item.url;
            Audioplayer_1595042901_0044172664.access$4300(this$0);
            this$0.trackInfoShown = true;
            Audioplayer_1595042901_0044172664.access$4700(this$0);
            this$0.showDialog(2);
    }

    Audioplayer_1595042901_0044172664$18(Audioplayer_1595042901_0044172664 audioplayer, AudioItem audioitem)
    {
            this$0 = audioplayer;
            item = audioitem;
    }
}
