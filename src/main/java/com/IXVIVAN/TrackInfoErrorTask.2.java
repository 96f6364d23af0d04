/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable
{
	final Audioplayer_1595041573_35bf5d74a5 outer;

	TrackInfoErrorTask(final Audioplayer_1595041573_35bf5d74a5 audioplayer)
	{
		outer = audioplayer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
