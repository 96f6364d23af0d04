/*
 * Fills the player's track-info fields for one item and shows dialog 2, after removing dialog 3
 * and clearing pending track info; the title and description come from the item, while artist,
 * album and genre come from the info or become empty when it is null.
 */
package com.IXVIVAN;

final class Audioplayer_1595045119_e4468357ae$17 implements TrackInfoListener {
	final Audioplayer_1595045119_e4468357ae player;
	final AudioItem item;
	
	Audioplayer_1595045119_e4468357ae$17(Audioplayer_1595045119_e4468357ae activity, AudioItem item) {
		this.player = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		this.player.removeDialog(3);
		Audioplayer_1595045119_e4468357ae.clearPendingTrackInfo(this.player);
		this.player.infoTitle = this.item.title;
		String value;
		if(info != null) {
			value = info.artist;
		}
		else {
			value = "";
		}
		this.player.infoArtist = value;
		if(info != null) {
			value = info.album;
		}
		else {
			value = "";
		}
		this.player.infoAlbum = value;
		if(info != null) {
			value = info.genre;
		}
		else {
			value = "";
		}
		this.player.infoGenre = value;
		// The comment field is always cleared, whatever the info holds.
		this.player.infoComment = "";
		this.player.infoDescription = this.item.description;
		Audioplayer_1595045119_e4468357ae.updateTrackInfoDialog(this.player);
		this.player.infoDialogRequested = true;
		Audioplayer_1595045119_e4468357ae.refreshViews(this.player);
		this.player.showDialog(2);
	}
}
