/*
 * Shows the player's info dialog for an item using only the item's own title and description. It
 * removes dialog 3, clears pending track info and refreshes views. It then blanks artist, album,
 * genre and comment, pushes the fields through updateTrackInfo and shows dialog 2.
 */
package com.IXVIVAN;

final class ShowTrackInfoTask implements Runnable {
    final Audioplayer_1595042800_3da9fde276 player;
    final AudioItem item;
    
    ShowTrackInfoTask(Audioplayer_1595042800_3da9fde276 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.clearPendingTrackInfo();
        this.player.refreshViews();
        this.player.infoTitle = item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoGenre = "";
        this.player.infoComment = "";
        this.player.infoDescription = item.description;
        this.player.updateTrackInfo();
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);              
    }
}
