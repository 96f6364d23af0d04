/*
 * Receives track info for one AudioItem and fills the outer object's fields. Title and description
 * come from the item, and artist, song and album come from the TrackInfo. The comment is always
 * empty. Dialog 3 is then removed, the info dialog updated, the info marked ready, the views
 * refreshed and dialog 2 shown.
 */
package com.IXVIVAN;

final class Audioplayer_1595044997_5c04c7128a$17 implements TrackInfoListener {
    final Audioplayer_1595044997_5c04c7128a outer;
    final AudioItem item;
    Audioplayer_1595044997_5c04c7128a$17(Audioplayer_1595044997_5c04c7128a outer, AudioItem item) {
        this.outer = outer; this.item = item;
    }
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1595044997_5c04c7128a.clearPendingTrackInfo(outer);
        outer.itemTitle = item.title;
        // A null TrackInfo blanks artist, song and album, the same result the item-only runnable
        // gives.
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackSong = trackInfo.song;
            outer.trackAlbum = trackInfo.album;
        } else {
            outer.trackArtist = "";
            outer.trackSong = "";
            outer.trackAlbum = "";
        }
        outer.trackComment = "";
        outer.itemDescription = item.description;
        Audioplayer_1595044997_5c04c7128a.updateTrackInfoDialog(outer);
        // The flag is set before refreshViews runs.
        outer.trackInfoReady = true;
        Audioplayer_1595044997_5c04c7128a.refreshViews(outer);
        outer.showDialog(2);
    }
}
