package com.IXVIVAN;

final class Audioplayer_1595038048_be670e0239$18 implements Runnable {

    final Audioplayer_1595038048_be670e0239 outer;
    final AudioItem item;

    Audioplayer_1595038048_be670e0239$18(final Audioplayer_1595038048_be670e0239 this$0, final AudioItem $item) {
        this.outer = this$0;
        item = $item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1595038048_be670e0239.access$4500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoExtra = "";
        outer.infoUrl = item.url;
        Audioplayer_1595038048_be670e0239.access$4300(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1595038048_be670e0239.access$4700(outer);
        outer.showDialog(2);
    }
}
