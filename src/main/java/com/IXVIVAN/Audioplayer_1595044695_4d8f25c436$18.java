/*
 * Runnable that closes dialog 3, clears the pending request and fills the activity's track info
 * with only the item's title and description, leaving artist, album, genre and comment empty,
 * before showing dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595044695_4d8f25c436$18 implements Runnable {
    final Audioplayer_1595044695_4d8f25c436 outer;
    final AudioItem item;

    Audioplayer_1595044695_4d8f25c436$18(Audioplayer_1595044695_4d8f25c436 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1595044695_4d8f25c436.clearPendingTrackInfo(outer);
        // Same steps as the listener's success path.
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoGenre = "";
        outer.trackInfoComment = "";
        outer.trackInfoDescription = item.description;
        // Order follows the listener: fields first, then the dialog update, the ready flag and the
        // view refresh, with dialog 2 shown last.
        Audioplayer_1595044695_4d8f25c436.updateTrackInfoDialog(outer);
        outer.trackInfoReady = true;
        Audioplayer_1595044695_4d8f25c436.refreshViews(outer);
        outer.showDialog(2);
    }
}
