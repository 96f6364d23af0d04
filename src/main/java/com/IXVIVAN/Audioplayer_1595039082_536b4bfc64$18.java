/*
 * Opens the track-info dialog for one item using only its own title and description, with artist,
 * title, album and extra left blank.
 */
package com.IXVIVAN;

final class Audioplayer_1595039082_536b4bfc64$18 implements Runnable {
    final Audioplayer_1595039082_536b4bfc64 activity;
    final AudioItem item;

    Audioplayer_1595039082_536b4bfc64$18(Audioplayer_1595039082_536b4bfc64 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        this.activity.infoItemTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoExtra = "";
        this.activity.infoDescription = this.item.description;
        // Follows the same order as the track-info listener: fields first, then updateTrackInfo,
        // the showing flag, stopping the loading, and finally dialog 2.
        this.activity.updateTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.stopTrackInfoLoading();
        this.activity.showDialog(2);
    }
}
