/*
 * Handles fetched track info for an item by removing dialog 3 and clearing the pending request. It
 * then copies the item's title and URL, and when info arrived its artist, album and genre, into
 * the owner's track fields. Finally it rebuilds the info dialog, marks it ready, refreshes views
 * and shows dialog 2.
 */
package com.IXVIVAN;

/**
 * Fills in the track details from the fetched track info and shows the track dialog.
 */
final class Audioplayer_1595045267_fbd6c9465c$17 implements TrackInfoListener {
	final Audioplayer_1595045267_fbd6c9465c owner;
	final AudioItem item;

	Audioplayer_1595045267_fbd6c9465c$17(Audioplayer_1595045267_fbd6c9465c owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo( TrackInfo aTrackInfo ) {
		owner.removeDialog( 3 );

		Audioplayer_1595045267_fbd6c9465c.clearPendingTrackInfo( owner );

		owner.trackTitle = item.title;

		// A null result still shows the dialog, with artist, album and genre left empty.
		if ( aTrackInfo != null ) {
			owner.trackArtist = aTrackInfo.artist;
			owner.trackAlbum = aTrackInfo.album;
			owner.trackGenre = aTrackInfo.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackUrl = item.url;

		Audioplayer_1595045267_fbd6c9465c.updateTrackInfoDialog( owner );

		owner.trackInfoReady = true;
		Audioplayer_1595045267_fbd6c9465c.refreshViews( owner );
		owner.showDialog( 2 );
	}
}
