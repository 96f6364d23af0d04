package com.IXVIVAN;

// Anonymous task that shows the track info dialog without extra track info
final class Audioplayer_1595045677_a4dab91036$18 implements Runnable {
    final Audioplayer_1595045677_a4dab91036 outer;
    final AudioItem item;

    Audioplayer_1595045677_a4dab91036$18(Audioplayer_1595045677_a4dab91036 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same result as the track info listener with no info.
        outer.removeDialog(3);
        Audioplayer_1595045677_a4dab91036.clearPlayback(outer);
        outer.infoTitle = item.title;
        outer.infoAlbum = "";
        outer.infoArtist = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1595045677_a4dab91036.applyTrackDisplay(outer);
        outer.trackInfoShown = true;
        Audioplayer_1595045677_a4dab91036.prepareShowing(outer);
        outer.showDialog(2);
    }
}
