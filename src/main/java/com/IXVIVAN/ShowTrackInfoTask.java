/*
 * Runnable that closes the loading dialog and shows track info built only from the item's own
 * title and description. Artist, album, year and comment are blanked. The dialog is reset before
 * the fields are filled, and refreshed before it is shown.
 */
package com.IXVIVAN;

final class ShowTrackInfoTask implements Runnable {
	public ShowTrackInfoTask(final Audioplayer_1595041413_4f3a6bbaa7 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// dismiss the loading dialog
		activity.removeDialog(3);
		
		activity.stopTrackInfoProgress();
		activity.resetTrackInfoDialog();
		
		activity.trackTitle = item.title;
		activity.trackArtist = activity.trackAlbum = activity.trackYear = activity.trackComment = "";
		activity.trackDescription = item.description;
		
		activity.refreshTrackInfo();
		activity.showingTrackInfo = true;
		// show the track info dialog
		activity.showDialog(2);
	}
	
	private final Audioplayer_1595041413_4f3a6bbaa7 activity;
	private final AudioItem item;
}
