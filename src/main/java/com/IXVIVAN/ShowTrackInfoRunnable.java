/*
 * Fills the activity's track-info fields from the item's title and path alone. It then removes
 * dialog 3, clears the pending request and shows dialog 2.
 */
package com.IXVIVAN;

final class ShowTrackInfoRunnable implements Runnable {

    final Audioplayer_1595039718_303e5f2bf2 outer;
    final AudioItem item;

    ShowTrackInfoRunnable(final Audioplayer_1595039718_303e5f2bf2 outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1595039718_303e5f2bf2.clearPendingTrackInfo(outer);
        // Runs refreshViews before the fields are filled and the ready flag is set, unlike
        // TrackInfoCallback.
        Audioplayer_1595039718_303e5f2bf2.refreshViews(outer);
        outer.trackTitle = item.title;
        // No metadata is available here, so these fields are blanked rather than left holding the
        // previous track's values.
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackPath = item.path;
        Audioplayer_1595039718_303e5f2bf2.updateTrackInfoDialog(outer);
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }

}
