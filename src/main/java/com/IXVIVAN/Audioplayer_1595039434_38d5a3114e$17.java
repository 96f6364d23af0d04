/*
 * Handles track details for one audio item: it closes the loading dialog, clears the pending
 * request, fills the activity's dialog fields from the item and the result, and opens the
 * track-info dialog.
 */
package com.IXVIVAN;

final class Audioplayer_1595039434_38d5a3114e$17 implements TrackInfoListener {
    final Audioplayer_1595039434_38d5a3114e outer;
    final AudioItem item;
    Audioplayer_1595039434_38d5a3114e$17(Audioplayer_1595039434_38d5a3114e activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // dialog 3: loading, dialog 2: track info
        outer.removeDialog(3);
        Audioplayer_1595039434_38d5a3114e.clearPendingTrackInfo(outer);
        outer.dialogStationName = item.title;
        // A null result still opens the dialog, with artist, title and album blank, so only the
        // station name and description show.
        if (trackInfo != null) {
            outer.dialogArtist = trackInfo.artist;
            outer.dialogTitle = trackInfo.title;
            outer.dialogAlbum = trackInfo.album;
        } else {
            outer.dialogArtist = "";
            outer.dialogTitle = "";
            outer.dialogAlbum = "";
        }
        outer.dialogExtra = "";
        outer.dialogDescription = item.description;
        // Fields are pushed into the dialog before the view refresh and showDialog, so it opens
        // with this item's values.
        Audioplayer_1595039434_38d5a3114e.updateTrackInfoDialog(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1595039434_38d5a3114e.refreshViews(outer);
        outer.showDialog(2);
    }
}
