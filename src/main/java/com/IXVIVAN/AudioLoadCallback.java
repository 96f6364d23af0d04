/*
 * Passes each load result to the player's onTrackLoaded together with the stored item, and copies
 * the status message into the player's loadErrorMessage only for codes -3 and -1.
 */
package com.IXVIVAN;

final class AudioLoadCallback implements AudioLoader.Callback
{
	final AudioItem item;
	final Audioplayer_1595041754_5aeeae8922 outer;

	AudioLoadCallback(Audioplayer_1595041754_5aeeae8922 player, AudioItem item) {
		this.outer =player;
		this.item = item;
	}

	@Override
	public void onResult(LoadResult result) {
		Audioplayer_1595041754_5aeeae8922.onTrackLoaded(outer,this.item, result);
	}

	@Override
	public void onStatus(String message, int code)
	{
		if ((code == -3) || (code == -1))
			this.outer.loadErrorMessage= message;
	}

}
