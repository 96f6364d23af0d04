/*
 * Callback tied to one audio item: a result is passed to the player's onAudioLoaded with that
 * item, while an error only records its message.
 */
package com.IXVIVAN;

final class Audioplayer_1595046110_eaabae7fe0$16 implements AudioLoader.Callback {

	final Audioplayer_1595046110_eaabae7fe0 player;
	final AudioItem audioItem;

	Audioplayer_1595046110_eaabae7fe0$16(Audioplayer_1595046110_eaabae7fe0 player,
			AudioItem audioItem) {
		this.player = player;
		this.audioItem = audioItem;
	}

	@Override
	public void onResult(final LoadResult result) {
		player.onAudioLoaded(this.audioItem, result);
	}

	@Override
	public void onError(String message, final int code) {
		// Only codes -3 and -1 store the message; any other code is ignored.
		if (code == -3 || code == -1) {
			player.lastErrorMessage = message;
		}
	}

}
