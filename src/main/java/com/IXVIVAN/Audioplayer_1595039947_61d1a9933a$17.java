/*
 * Listener that, when track info for an item arrives, removes dialog 3, stops the pending request,
 * fills the activity's track fields from the info and the item, applies them, sets showTrackInfo,
 * refreshes the views and shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595039947_61d1a9933a$17 implements TrackInfoListener
{
    final Audioplayer_1595039947_61d1a9933a activity;
    final AudioItem item;
    
    Audioplayer_1595039947_61d1a9933a$17(final Audioplayer_1595039947_61d1a9933a activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1595039947_61d1a9933a.stopTrackInfoRequest(this.activity);
        this.activity.trackTitle = this.item.title;
        // A null result still shows dialog 2, with artist, song and album set to empty strings.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackSong = trackInfo.song;
            this.activity.trackAlbum = trackInfo.album;
        }
        else {
            this.activity.trackArtist = "";
            this.activity.trackSong = "";
            this.activity.trackAlbum = "";
        }
        // Comment is cleared in both cases; title and description always come from the item.
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        Audioplayer_1595039947_61d1a9933a.applyTrackInfo(this.activity);
        this.activity.showTrackInfo = true;
        Audioplayer_1595039947_61d1a9933a.refreshViews(this.activity);
        this.activity.showDialog(2);
    }
}
