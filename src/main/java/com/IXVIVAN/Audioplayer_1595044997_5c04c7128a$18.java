/*
 * Fills the outer object's track info for one AudioItem from the item alone, using its title and
 * description and blanking artist, song, album and comment, then runs the same dialog and view
 * steps as the TrackInfo listener.
 */
package com.IXVIVAN;

final class Audioplayer_1595044997_5c04c7128a$18 implements Runnable {
    final Audioplayer_1595044997_5c04c7128a outer;
    final AudioItem item;
    Audioplayer_1595044997_5c04c7128a$18(Audioplayer_1595044997_5c04c7128a outer, AudioItem item) {
        this.outer = outer; this.item = item;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1595044997_5c04c7128a.clearPendingTrackInfo(outer);
        outer.itemTitle = item.title;
        outer.trackArtist = "";
        outer.trackSong = "";
        outer.trackAlbum = "";
        outer.trackComment = "";
        outer.itemDescription = item.description;
        Audioplayer_1595044997_5c04c7128a.updateTrackInfoDialog(outer);
        // Set before refreshViews, in the same order as the TrackInfo listener.
        outer.trackInfoReady = true;
        Audioplayer_1595044997_5c04c7128a.refreshViews(outer);
        outer.showDialog(2);
    }
}
