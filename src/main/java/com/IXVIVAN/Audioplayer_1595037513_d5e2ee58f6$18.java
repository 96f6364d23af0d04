/*
 * Shows the same info dialog for an item when no track metadata is used: track title, artist,
 * album and comment are blank, and the title and description come from the audio item.
 */
package com.IXVIVAN;

final class Audioplayer_1595037513_d5e2ee58f6$18 implements Runnable {
    final Audioplayer_1595037513_d5e2ee58f6 activity;
    final AudioItem audioItem;

    Audioplayer_1595037513_d5e2ee58f6$18(Audioplayer_1595037513_d5e2ee58f6 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // These steps and their order match the null-info path of the TrackInfo callback, so both
        // ways leave the activity in the same state.
        this.activity.removeDialog(3);
        Audioplayer_1595037513_d5e2ee58f6.clearTrackInfo(this.activity);
        this.activity.infoTitle = this.audioItem.title;
        this.activity.infoTrackTitle = "";
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.audioItem.description;
        Audioplayer_1595037513_d5e2ee58f6.refreshTrackUi(this.activity);
        this.activity.trackInfoShown = true;
        Audioplayer_1595037513_d5e2ee58f6.resetPlayback(this.activity);
        this.activity.showDialog(2);
    }
}
