/*
 * Fills the activity's track-info fields from a lookup result and the item, then shows dialog 2
 * after removing dialog 3. The title and description always come from the item, and the comment is
 * always blanked.
 */
package com.IXVIVAN;

final class AudioplayerActivity$17 implements TrackInfoListener {
	final AudioplayerActivity activity;
	final AudioItem item;

	AudioplayerActivity$17(final AudioplayerActivity activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo result) {
		this.activity.removeDialog(3);
		AudioplayerActivity.clearPendingTrackInfo(this.activity);
		this.activity.infoTitle = this.item.title;
		// A null result blanks artist, album and year, so values from an earlier lookup are not
		// shown.
		if(result != null) {
			this.activity.infoArtist = result.artist;
			this.activity.infoAlbum = result.album;
			this.activity.infoYear = result.year;
		}
		else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoYear = "";
		}
		this.activity.infoComment = "";
		this.activity.infoDescription = this.item.description;
		AudioplayerActivity.updateTrackInfoDialog(this.activity);
		this.activity.trackInfoShown = true;
		AudioplayerActivity.refreshViews(this.activity);
		// Shown only after the fields and views have been updated.
		this.activity.showDialog(2);
	}

}
