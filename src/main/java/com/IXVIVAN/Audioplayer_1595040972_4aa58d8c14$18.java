/*
 * Shows dialog 2 for one item without looked-up details. After closing dialog 3 and clearing the
 * pending request, it takes the title and URL from the item and blanks the artist, album, year and
 * comment. It then updates the views and sets showTrackInfo before refreshing controls.
 */
package com.IXVIVAN;

final class Audioplayer_1595040972_4aa58d8c14$18 implements Runnable {
    final Audioplayer_1595040972_4aa58d8c14 activity;
    final AudioItem item;
    
    Audioplayer_1595040972_4aa58d8c14$18(final Audioplayer_1595040972_4aa58d8c14 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfoRequest();
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.updateTrackInfoViews();
        this.activity.showTrackInfo = true;
        this.activity.refreshControls();
        this.activity.showDialog(2);
    }
}
