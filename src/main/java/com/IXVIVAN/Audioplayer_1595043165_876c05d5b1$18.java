/*
 * Shows the track dialog with only the item's title and URL, blanking artist, album, genre and
 * comment, after removing dialog 3 and clearing the pending request.
 */
package com.IXVIVAN;

final class Audioplayer_1595043165_876c05d5b1$18 implements Runnable {
    final Audioplayer_1595043165_876c05d5b1 owner;

    Audioplayer_1595043165_876c05d5b1$18(final Audioplayer_1595043165_876c05d5b1 player, final AudioItem audioItem) {
        owner = player;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1595043165_876c05d5b1.clearPendingTrackInfo(owner);
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackUrl = item.url;
        // All track fields are assigned before the dialog update and refresh calls run.
        Audioplayer_1595043165_876c05d5b1.updateTrackInfoDialog(owner);
        owner.trackInfoChanged = true;
        Audioplayer_1595043165_876c05d5b1.refreshViews(owner);
        owner.showDialog(2);
    }

    final AudioItem item;
}
