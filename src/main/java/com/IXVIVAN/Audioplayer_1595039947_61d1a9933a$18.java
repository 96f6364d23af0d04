/*
 * Runnable taking the same steps as the track-info listener when no info is available: dialog 3 is
 * removed, the request stopped, and dialog 2 shown with only the item's title and description,
 * every other track field set to an empty string.
 */
package com.IXVIVAN;

final class Audioplayer_1595039947_61d1a9933a$18 implements Runnable
{
    final Audioplayer_1595039947_61d1a9933a activity;
    final AudioItem item;
    
    Audioplayer_1595039947_61d1a9933a$18(final Audioplayer_1595039947_61d1a9933a activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1595039947_61d1a9933a.stopTrackInfoRequest(this.activity);
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackSong = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        // applyTrackInfo runs before showTrackInfo is set and the views are refreshed, the same
        // order the listener uses.
        Audioplayer_1595039947_61d1a9933a.applyTrackInfo(this.activity);
        this.activity.showTrackInfo = true;
        Audioplayer_1595039947_61d1a9933a.refreshViews(this.activity);
        this.activity.showDialog(2);
    }
}
