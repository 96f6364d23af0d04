/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595042084_c370825c9f$19
	implements Runnable
{

	Audioplayer_1595042084_c370825c9f$19(
			Audioplayer_1595042084_c370825c9f player) 
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		// The dialog with ID 3 is removed first.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	/**
	 * The player also serves as the Context for the toast.
	 */
	final Audioplayer_1595042084_c370825c9f player;
}
