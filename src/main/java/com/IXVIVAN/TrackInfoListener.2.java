/*
 * Callback that receives a looked-up TrackInfo and shows it in the activity's track info dialog.
 * Title and description always come from the item, while artist, album and year come from the
 * lookup. Unlike ShowTrackInfoTask, the dialog here is reset after the fields are refreshed.
 */
package com.IXVIVAN;

final class TrackInfoListener implements TrackInfoCallback {
	public TrackInfoListener(final Audioplayer_1595041413_4f3a6bbaa7 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// dismiss the loading dialog
		activity.removeDialog(3);
		
		activity.stopTrackInfoProgress();
		activity.trackTitle = item.title;
		
		// A null result blanks artist, album and year so values from an earlier track do not
		// remain in the dialog.
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackYear = trackInfo.year;
		}
		else
			activity.trackArtist = activity.trackAlbum = activity.trackYear = "";
		
		activity.trackComment = "";
		activity.trackDescription = item.description;
		
		activity.refreshTrackInfo();
		activity.showingTrackInfo = true;
		activity.resetTrackInfoDialog();
		// show the track info dialog
		activity.showDialog(2);
	}

	private final Audioplayer_1595041413_4f3a6bbaa7 activity; 
	private final AudioItem item;
}
