/*
 * Fills the activity's info fields for one audio item from a fetched TrackInfo, then swaps dialog
 * 3 for dialog 2 once the UI and playback have been updated.
 */
package com.IXVIVAN;

final class Audioplayer_1595037513_d5e2ee58f6$17 implements TrackInfoCallback {
    final Audioplayer_1595037513_d5e2ee58f6 activity;
    final AudioItem audioItem;

    Audioplayer_1595037513_d5e2ee58f6$17(Audioplayer_1595037513_d5e2ee58f6 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        TrackInfo info = trackInfo;
        this.activity.removeDialog(3);
        Audioplayer_1595037513_d5e2ee58f6.clearTrackInfo(this.activity);
        this.activity.infoTitle = this.audioItem.title;
        // A null result still opens the dialog, with empty track title, artist and album, so no
        // values from a previous item remain.
        if (info != null) {
            this.activity.infoTrackTitle = info.title;
            this.activity.infoArtist = info.artist;
            this.activity.infoAlbum = info.album;
        } else {
            this.activity.infoTrackTitle = "";
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
        }
        // The comment is always blank here; only the title and description come from the audio
        // item.
        this.activity.infoComment = "";
        this.activity.infoDescription = this.audioItem.description;
        Audioplayer_1595037513_d5e2ee58f6.refreshTrackUi(this.activity);
        this.activity.trackInfoShown = true;
        // Playback is reset after the UI has been refreshed.
        Audioplayer_1595037513_d5e2ee58f6.resetPlayback(this.activity);
        // Dialog 2 opens last, after the fields, the UI refresh and the playback reset are done.
        this.activity.showDialog(2);
    }
}
