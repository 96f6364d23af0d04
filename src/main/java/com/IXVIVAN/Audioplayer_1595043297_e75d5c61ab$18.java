/*
 * Shows the track info dialog without tag data. It closes dialog 3 and clears the pending request.
 * It fills the info fields from the item's title and description only, blanking title, artist,
 * album and comment. Then it marks the dialog showing, refreshes the views and shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595043297_e75d5c61ab$18 implements Runnable {
    final Audioplayer_1595043297_e75d5c61ab owner;
    final AudioItem item;

    Audioplayer_1595043297_e75d5c61ab$18( Audioplayer_1595043297_e75d5c61ab owner, AudioItem item ) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog( 3);
        Audioplayer_1595043297_e75d5c61ab.clearPendingTrackInfo( owner);

        owner.infoTrackName = item.title;
        owner.infoTitle = "";
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1595043297_e75d5c61ab.updateTrackInfoDialog( owner);

        owner.showingTrackInfo = true;
        Audioplayer_1595043297_e75d5c61ab.refreshViews( owner);
        owner.showDialog( 2);
    }
}
