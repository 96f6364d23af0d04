/*
 * Receives track info for one item. It closes dialog 3 and clears the pending request. It then
 * fills the owner's info fields, using the item's title and description, and empty title, artist
 * and album when no info came back. The comment is always cleared. Finally it updates the info
 * dialog, marks it showing, refreshes the views and shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595043297_e75d5c61ab$17 implements TrackInfoListener {
    final Audioplayer_1595043297_e75d5c61ab owner;
    final AudioItem item;

    Audioplayer_1595043297_e75d5c61ab$17( Audioplayer_1595043297_e75d5c61ab owner, AudioItem item ) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo newInfo) {
        owner.removeDialog( 3);
        Audioplayer_1595043297_e75d5c61ab.clearPendingTrackInfo( owner);

        owner.infoTrackName = item.title;
        // A null result means no tag data, so the fields are blanked rather than left from the
        // previous track.
        if( newInfo != null) {
            {
                owner.infoTitle = newInfo.title;
                owner.infoArtist = newInfo.artist;
                owner.infoAlbum = newInfo.album;
            }
        }
        else {
            owner.infoTitle = "";
            owner.infoArtist = "";
            owner.infoAlbum = "";
        }

        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1595043297_e75d5c61ab.updateTrackInfoDialog( owner);

        owner.showingTrackInfo = true;
        Audioplayer_1595043297_e75d5c61ab.refreshViews( owner);
        owner.showDialog( 2);
    }
}
