/*
 * Passes the results of an AudioLoader request back to the player: a success goes to
 * successLoadAudioTask together with its item, and an error only records its message.
 */
package com.IXVIVAN;

/**
 * Listener for item fetch
 */
final class ItemFetchListener implements AudioLoader.Callback {

	final AudioItem item;
	final Audioplayer_1595041573_35bf5d74a5 outer;

	/**
	 * Constructor for ItemFetchListener
	 * 
	 * @param audioItem
	 */
	ItemFetchListener(Audioplayer_1595041573_35bf5d74a5 audioplayer, AudioItem audioItem) {

		outer = audioplayer;
		item = audioItem;

	}

	@Override
	public void onLoaded(final LoadResult loadResult) {

		outer.successLoadAudioTask(item, loadResult);
	}

	@Override
	public void onError(final String errorMessage, final int errorCode) {

		// Only error codes -3 and -1 update lastErrorMessage; any other code is dropped and the
		// previous message is kept.
		if (errorCode == -3 || errorCode == -1) {
			outer.lastErrorMessage = errorMessage;
		}
	}
}
