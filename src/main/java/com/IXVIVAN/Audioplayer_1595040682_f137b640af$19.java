/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, leaving every
 * info field as it was.
 */
package com.IXVIVAN;

import android.widget.Toast;

//Runnable
final class Audioplayer_1595040682_f137b640af$19 implements Runnable 
{
	final Audioplayer_1595040682_f137b640af activity;
	Audioplayer_1595040682_f137b640af$19(Audioplayer_1595040682_f137b640af activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
}
