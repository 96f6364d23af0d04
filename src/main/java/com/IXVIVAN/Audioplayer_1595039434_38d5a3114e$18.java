/*
 * Opens the track-info dialog for one item using only its title and description, blanking artist,
 * title, album and extra, after closing the loading dialog and clearing the pending request. As a
 * Runnable, it runs on whichever thread the poster picks.
 */
package com.IXVIVAN;

final class Audioplayer_1595039434_38d5a3114e$18 implements Runnable {
    final Audioplayer_1595039434_38d5a3114e outer;
    final AudioItem item;
    Audioplayer_1595039434_38d5a3114e$18(Audioplayer_1595039434_38d5a3114e activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }
    @Override
    public final void run() {
        // dialog 3: loading, dialog 2: track info
        outer.removeDialog(3);
        Audioplayer_1595039434_38d5a3114e.clearPendingTrackInfo(outer);
        outer.dialogStationName = item.title;
        outer.dialogArtist = "";
        outer.dialogTitle = "";
        outer.dialogAlbum = "";
        outer.dialogExtra = "";
        outer.dialogDescription = item.description;
        // Same order as the track-info callback: update the dialog, mark it as showing, refresh
        // views, then show it.
        Audioplayer_1595039434_38d5a3114e.updateTrackInfoDialog(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1595039434_38d5a3114e.refreshViews(outer);
        outer.showDialog(2);
    }
}
