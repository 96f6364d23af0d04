/*
 * Fills the activity's track-info fields when a lookup for one item returns, then shows dialog 2.
 * It first closes dialog 3 and clears the pending request. Title and URL always come from the
 * item. Artist, album and year come from the result, or are blank when it is null, and the comment
 * is always blank. All fields are set before updateTrackInfoViews and showDialog are called.
 */
package com.IXVIVAN;

final class Audioplayer_1595040972_4aa58d8c14$17 implements TrackInfoListener {
    final Audioplayer_1595040972_4aa58d8c14 activity;
    final AudioItem item;
    
    Audioplayer_1595040972_4aa58d8c14$17(final Audioplayer_1595040972_4aa58d8c14 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfoRequest();
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.updateTrackInfoViews();
        this.activity.showTrackInfo = true;
        this.activity.refreshControls();
        this.activity.showDialog(2);
    }
}
