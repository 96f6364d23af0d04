/*
 * Closes the pending dialog and shows a long toast saying track info could not be retrieved.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595043048_34115be7c9$19 implements Runnable
{
	final Audioplayer_1595043048_34115be7c9 activity;

	Audioplayer_1595043048_34115be7c9$19(Audioplayer_1595043048_34115be7c9 player)
	{
		activity = player;
	}


	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
