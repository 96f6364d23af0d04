/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable, leaving the activity's
 * track fields as they were.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595046030_b08a48b668$19 implements Runnable
{
	final Audioplayer_1595046030_b08a48b668 outer;

	Audioplayer_1595046030_b08a48b668$19(Audioplayer_1595046030_b08a48b668 activity)
	{
		outer = activity;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
