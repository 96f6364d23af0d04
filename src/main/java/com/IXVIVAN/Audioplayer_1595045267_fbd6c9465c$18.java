/*
 * Shows dialog 2 for an item with no fetched info. It removes dialog 3, clears the pending
 * request, takes title and URL from the item and blanks artist, album, genre and comment. It then
 * rebuilds the info dialog and refreshes views.
 */
package com.IXVIVAN;

/**
 * Shows the track dialog with the item's own details only.
 */
final class Audioplayer_1595045267_fbd6c9465c$18 implements Runnable {
	final Audioplayer_1595045267_fbd6c9465c owner;
	final AudioItem item;

	Audioplayer_1595045267_fbd6c9465c$18(Audioplayer_1595045267_fbd6c9465c owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog( 3 );

		Audioplayer_1595045267_fbd6c9465c.clearPendingTrackInfo( owner );

		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackUrl = item.url;


		Audioplayer_1595045267_fbd6c9465c.updateTrackInfoDialog( owner );
		owner.trackInfoReady = true;
		Audioplayer_1595045267_fbd6c9465c.refreshViews( owner );
		owner.showDialog( 2 );
	}
}
