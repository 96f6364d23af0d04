/*
 * Track info listener for one item: it removes dialog 3, clears the player's pending track info
 * and fills the player's track fields from the item and the info. It then updates the dialog,
 * marks info as available, refreshes the views and shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595041670_8636ca44cb$17 implements TrackInfoListener {

    final Audioplayer_1595041670_8636ca44cb owner;
    final AudioItem item;

    Audioplayer_1595041670_8636ca44cb$17(Audioplayer_1595041670_8636ca44cb player, AudioItem item) {
        owner = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {

        owner.removeDialog(3);

        Audioplayer_1595041670_8636ca44cb.clearPendingTrackInfo(owner);

        owner.trackTitle = item.title;

        // Null info leaves artist, album and year blank; the comment is blank in either case.
        if (trackinfo != null) {
            owner.trackArtist = trackinfo.artist;
            owner.trackAlbum = trackinfo.album;
            owner.trackYear = trackinfo.year;
        }
        else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        owner.trackComment = "";
        owner.trackUrl = item.url;

        Audioplayer_1595041670_8636ca44cb.updateTrackInfoDialog(owner);

        owner.trackInfoAvailable = true;

        Audioplayer_1595041670_8636ca44cb.refreshViews(owner);

        owner.showDialog(2);
    }
}
