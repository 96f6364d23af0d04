/*
 * Receives the result of loading one audio item: a success is passed with the item to the
 * activity's static track-loaded handler, and an error may record its message on the activity.
 */
package com.IXVIVAN;

final class AudioplayerActivity$16 implements AudioLoader.Callback {
	final AudioplayerActivity activity;
	final AudioItem item;

	AudioplayerActivity$16(final AudioplayerActivity activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		AudioplayerActivity.onTrackLoaded(this.activity, this.item, result);
	}

	@Override
	public final void onError(String message, int reasonCode) {
		// only these two reason codes keep the error message
		if(reasonCode == -3 || reasonCode == -1) {
			// Any other reason code leaves the activity's previous errorMessage unchanged.
			this.activity.errorMessage = message;
		}
	}
}
