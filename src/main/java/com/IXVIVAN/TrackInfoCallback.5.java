/*
 * Receives track details for one item and shows them in the player's dialog 2 after removing
 * dialog 3. Title and description come from the item. Artist, album and genre come from trackInfo,
 * or are blanked when it is null, so values from an earlier track do not linger. The comment field
 * is always cleared.
 */
package com.IXVIVAN;

final class TrackInfoCallback implements TrackInfoListener {
    final Audioplayer_1595042800_3da9fde276 player;
    final AudioItem item;
    
    TrackInfoCallback(Audioplayer_1595042800_3da9fde276 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.player.removeDialog(3);
        this.player.clearPendingTrackInfo();
        this.player.infoTitle = item.title;
        if (trackInfo != null) {
            this.player.infoArtist = trackInfo.artist;
            this.player.infoAlbum = trackInfo.album;
            this.player.infoGenre = trackInfo.genre;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoGenre = "";
        }
        this.player.infoComment = "";
        this.player.infoDescription = item.description;
        this.player.updateTrackInfo();
        this.player.showingTrackInfo = true;
        this.player.refreshViews();
        this.player.showDialog(2);              
    }
}
