/*
 * Fills the player's track-info fields for one item without any track info: artist, album, genre
 * and comment are emptied, and the title and description come from the item.
 */
package com.IXVIVAN;

final class Audioplayer_1595045119_e4468357ae$18 implements Runnable {
	final Audioplayer_1595045119_e4468357ae player;
	final AudioItem item;
	
	Audioplayer_1595045119_e4468357ae$18(Audioplayer_1595045119_e4468357ae activity, AudioItem item) {
		this.player = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.player.removeDialog(3);
		Audioplayer_1595045119_e4468357ae.clearPendingTrackInfo(this.player);
		this.player.infoTitle = this.item.title;
		this.player.infoArtist = "";
		this.player.infoAlbum = "";
		this.player.infoGenre = "";
		this.player.infoComment = "";
		this.player.infoDescription = this.item.description;
		// Runs only after all six fields are set, so the dialog shows this item's values and not a
		// previous track's.
		Audioplayer_1595045119_e4468357ae.updateTrackInfoDialog(this.player);
		this.player.infoDialogRequested = true;
		Audioplayer_1595045119_e4468357ae.refreshViews(this.player);
		this.player.showDialog(2);
	}
}
