package com.IXVIVAN;

/**
 * Passes the loaded result for an item back to the player and keeps the response text of failed loads.
 */
final class Audioplayer_1595045267_fbd6c9465c$16 implements StreamLoader.Callback {
	final Audioplayer_1595045267_fbd6c9465c owner;
	final AudioItem item;

	Audioplayer_1595045267_fbd6c9465c$16(Audioplayer_1595045267_fbd6c9465c owner,
			AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded( LoadResult aLoadResult ) {
		// The result is passed back to the owner for this callback's item.
		Audioplayer_1595045267_fbd6c9465c.onTrackLoaded( owner, item, aLoadResult );
	}

	@Override
	public final void onError( String message, int code ) {
		// Only tags -3 and -1 record the response text; other tags are ignored, leaving
		// errorResponse unchanged.
		if ( code == -3 || code == -1 ) {
			owner.errorResponse = message;
		}
	}
}
