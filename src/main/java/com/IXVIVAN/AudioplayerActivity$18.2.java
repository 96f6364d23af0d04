/*
 * Shows the track-info dialog using only the item's title and description, with artist, album,
 * year and comment blanked. It runs the same steps in the same order as the track-info listener
 * does for a null result.
 */
package com.IXVIVAN;

final class AudioplayerActivity$18 implements Runnable {
	final AudioplayerActivity activity;
	final AudioItem item;

	AudioplayerActivity$18(final AudioplayerActivity activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		AudioplayerActivity.clearPendingTrackInfo(this.activity);
		this.activity.infoTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoYear = "";
		this.activity.infoComment = "";
		this.activity.infoDescription = this.item.description;
		AudioplayerActivity.updateTrackInfoDialog(this.activity);
		this.activity.trackInfoShown = true;
		AudioplayerActivity.refreshViews(this.activity);
		// Dialog 3 was removed at the start, so only dialog 2 remains.
		this.activity.showDialog(2);
	}

}
