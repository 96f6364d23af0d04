/*
 * Receives fetched track info for an item and copies it into the activity's fields. It then
 * refreshes the views and shows dialog 2, after removing dialog 3 and clearing the pending
 * request.
 */
package com.IXVIVAN;

final class TrackInfoCallback implements TrackInfoListener {

    final Audioplayer_1595039718_303e5f2bf2 outer;
    final AudioItem item;

    TrackInfoCallback(final Audioplayer_1595039718_303e5f2bf2 outer,
        final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        
        Audioplayer_1595039718_303e5f2bf2.clearPendingTrackInfo(outer);
        outer.trackTitle = item.title;
        // A null result blanks artist, album and genre so that values from an earlier track don't
        // remain. The comment field is blanked in every case.
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackGenre = trackInfo.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackComment = "";
        outer.trackPath = item.path;
        Audioplayer_1595039718_303e5f2bf2.updateTrackInfoDialog(outer);
        // The flag is set before refreshViews and showDialog run, so both see the data as ready.
        outer.trackInfoReady = true;
        Audioplayer_1595039718_303e5f2bf2.refreshViews(outer);
        outer.showDialog(2);
    }

}
