package com.IXVIVAN;

final class Audioplayer_1595041670_8636ca44cb$18 implements Runnable {

    final Audioplayer_1595041670_8636ca44cb owner;
    final AudioItem item;

    Audioplayer_1595041670_8636ca44cb$18(Audioplayer_1595041670_8636ca44cb player, AudioItem item) {
        owner = player;
        this.item = item;
    }

    @Override
    public final void run() {

        // Same outcome as the listener with null info.
        owner.removeDialog(3);

        Audioplayer_1595041670_8636ca44cb.clearPendingTrackInfo(owner);

        // No track info available: show only what the item itself provides.
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackComment = "";
        owner.trackUrl = item.url;

        Audioplayer_1595041670_8636ca44cb.updateTrackInfoDialog(owner);

        // Marked available even with no info, so the title and URL alone are shown.
        owner.trackInfoAvailable = true;
        Audioplayer_1595041670_8636ca44cb.refreshViews(owner);

        owner.showDialog(2);
    }

}
