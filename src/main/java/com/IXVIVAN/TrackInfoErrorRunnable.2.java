/*
 * Removes the player's dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
	final Audioplayer_1595041754_5aeeae8922 outer;

	TrackInfoErrorRunnable(Audioplayer_1595041754_5aeeae8922 player)
	{
		this.outer = player;
	}

	@Override
	public void run()
	{
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
