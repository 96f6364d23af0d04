/*
 * Fills the owner's track fields from the item and any track info that arrives, then shows that
 * track info.
 */
package com.IXVIVAN;

final class Audioplayer_1595040594_489de367e6$17 implements TrackInfoListener {
	final Audioplayer_1595040594_489de367e6 owner;
	final AudioItem item;
	Audioplayer_1595040594_489de367e6$17(Audioplayer_1595040594_489de367e6 owner
			, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.hideProgress();
		owner.itemTitle = item.title;
		// A null trackInfo blanks artist, title and album instead of keeping an earlier track's
		// values; the comment is cleared in both cases.
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackTitle = trackInfo.title;
			owner.trackAlbum = trackInfo.album;
		} else {
			owner.trackArtist = "";
			owner.trackTitle = "";
			owner.trackAlbum = "";
		}
		owner.trackComment = "";
		owner.itemDescription = item.description;
		
		// The views are updated from the new fields before showingTrackInfo is set and the player
		// views refreshed; dialog 2 is shown last.
		owner.updateTrackInfoViews();
		owner.showingTrackInfo = true;
		owner.refreshPlayerViews();
		owner.showDialog(2);
	}
}
