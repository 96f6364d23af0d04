/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class TrackInfoFailure implements Runnable
{
	private final Audioplayer audioplayer;
	TrackInfoFailure(Audioplayer audioplayer)
	{
		this.audioplayer = audioplayer;
	}
	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
