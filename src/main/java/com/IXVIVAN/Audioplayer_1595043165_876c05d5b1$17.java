/*
 * Fills the player's track fields for the captured item from the fetched track info, after
 * removing dialog 3 and clearing the pending request. It then updates the track info dialog,
 * refreshes the views and shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595043165_876c05d5b1$17 implements TrackInfoListener {
    final Audioplayer_1595043165_876c05d5b1 owner;

    Audioplayer_1595043165_876c05d5b1$17(final Audioplayer_1595043165_876c05d5b1 player, final AudioItem audioItem) {
        owner = player;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        Audioplayer_1595043165_876c05d5b1.clearPendingTrackInfo(owner);
        owner.trackTitle = item.title;

        // Without info, artist, album and genre are blanked so that values from an earlier track
        // do not remain.
        if (info != null) {
            owner.trackArtist = info.artist;
            owner.trackAlbum = info.album;
            owner.trackGenre = info.genre;
        } else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        // The comment is cleared whether or not info arrived.
        owner.trackComment = "";
        owner.trackUrl = item.url;
        Audioplayer_1595043165_876c05d5b1.updateTrackInfoDialog(owner);
        owner.trackInfoChanged = true;
        Audioplayer_1595043165_876c05d5b1.refreshViews(owner);
        owner.showDialog(2);
    }

    final AudioItem item;
}
