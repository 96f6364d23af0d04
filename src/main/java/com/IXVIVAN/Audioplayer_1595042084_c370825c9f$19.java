package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595042084_c370825c9f$19
	implements Runnable
{

	Audioplayer_1595042084_c370825c9f$19(
			Audioplayer_1595042084_c370825c9f playerViewActivity) 
	{
		super();
		this$0 = playerViewActivity;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG. The dialog with ID 3 is removed first.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1595042084_c370825c9f this$0;
}
