/*
 * Receives fetched track details for one item, fills the activity's track-info fields from them
 * and the item's own title and description, then swaps dialog 3 for dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595039082_536b4bfc64$17 implements TrackInfoListener {
    final Audioplayer_1595039082_536b4bfc64 activity;
    final AudioItem item;

    Audioplayer_1595039082_536b4bfc64$17(Audioplayer_1595039082_536b4bfc64 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        this.activity.infoItemTitle = this.item.title;
        // A null info still opens the dialog, with artist, title and album blank, the same state
        // the item-only runnable produces.
        if (info != null) {
            this.activity.infoArtist = info.artist;
            this.activity.infoTitle = info.title;
            this.activity.infoAlbum = info.album;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoTitle = "";
            this.activity.infoAlbum = "";
        }

        this.activity.infoExtra = "";
        this.activity.infoDescription = this.item.description;
        // All fields are assigned before updateTrackInfo, and dialog 2 opens only after loading
        // has been stopped.
        this.activity.updateTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.stopTrackInfoLoading();
        this.activity.showDialog(2);
    }
}
