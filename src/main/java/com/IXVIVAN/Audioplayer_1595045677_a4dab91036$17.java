/*
 * Fills the outer instance's track info fields from the item and, when present, from the received
 * TrackInfo. It then removes dialog 3, marks track info as shown and opens dialog 2.
 */
package com.IXVIVAN;

// Anonymous listener that fills and shows the track info dialog
final class Audioplayer_1595045677_a4dab91036$17 implements TrackInfoListener {
    final Audioplayer_1595045677_a4dab91036 outer;
    final AudioItem item;

    Audioplayer_1595045677_a4dab91036$17(Audioplayer_1595045677_a4dab91036 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        Audioplayer_1595045677_a4dab91036.clearPlayback(outer);
        outer.infoTitle = item.title;
        // Null info leaves album, artist and year empty, which matches the Runnable that shows the
        // dialog without extra info.
        if (info != null) {
            outer.infoAlbum = info.album;
            outer.infoArtist = info.artist;
            outer.infoYear = info.year;
        } else {
            outer.infoAlbum = "";
            outer.infoArtist = "";
            outer.infoYear = "";
        }
        // The comment field is always cleared, whether or not info arrived.
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1595045677_a4dab91036.applyTrackDisplay(outer);
        outer.trackInfoShown = true;
        Audioplayer_1595045677_a4dab91036.prepareShowing(outer);
        outer.showDialog(2);
    }
}
