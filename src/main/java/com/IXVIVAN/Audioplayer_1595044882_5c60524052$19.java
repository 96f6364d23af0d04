/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, opening no info
 * dialog.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595044882_5c60524052$19 implements Runnable {
	final Audioplayer_1595044882_5c60524052 activity;

	 Audioplayer_1595044882_5c60524052$19(Audioplayer_1595044882_5c60524052 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
