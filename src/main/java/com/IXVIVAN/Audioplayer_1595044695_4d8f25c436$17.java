/*
 * Listener that, once track info arrives, closes dialog 3, clears the pending request, copies the
 * details into the activity's fields and then shows dialog 2 with them. Title and description come
 * from the item, not from the info.
 */
package com.IXVIVAN;

final class Audioplayer_1595044695_4d8f25c436$17 implements TrackInfoListener {
    final Audioplayer_1595044695_4d8f25c436 outer;
    final AudioItem item;

    Audioplayer_1595044695_4d8f25c436$17(Audioplayer_1595044695_4d8f25c436 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        Audioplayer_1595044695_4d8f25c436.clearPendingTrackInfo(outer);
        outer.trackInfoTitle = item.title;
        // A null info leaves artist, album and genre empty instead of failing; the comment is
        // blank in both cases.
        if (info != null) {
            outer.trackInfoArtist = info.artist;
            outer.trackInfoAlbum = info.album;
            outer.trackInfoGenre = info.genre;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }
        outer.trackInfoComment = "";
        outer.trackInfoDescription = item.description;
        // Fields are filled before the dialog update and the ready flag, so dialog 2 is shown with
        // the new values.
        Audioplayer_1595044695_4d8f25c436.updateTrackInfoDialog(outer);
        outer.trackInfoReady = true;
        Audioplayer_1595044695_4d8f25c436.refreshViews(outer);
        outer.showDialog(2);
    }
}
