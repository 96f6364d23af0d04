/*
 * Runnable that closes the loading dialog and shows a long toast saying the track info could not
 * be fetched.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	public TrackInfoErrorTask(final Audioplayer_1595041413_4f3a6bbaa7 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// dismiss the loading dialog
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
			.show();
	}
	
	private final Audioplayer_1595041413_4f3a6bbaa7 activity;
}
