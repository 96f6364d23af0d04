/*
 * Callback tied to one player and one audio item that passes a resolved result to the player's
 * onTrackLoaded and keeps certain error messages.
 */
package com.IXVIVAN;

final class Audioplayer_1595043048_34115be7c9$16 implements ItemResolver.Callback
{
	final Audioplayer_1595043048_34115be7c9 activity;
	final AudioItem item;

	Audioplayer_1595043048_34115be7c9$16(Audioplayer_1595043048_34115be7c9 player, AudioItem audioitem)
	{
		activity = player;
		item = audioitem;
	}


	@Override
	public final void onItemResolved(LoadResult loadresult)
	{
		Audioplayer_1595043048_34115be7c9.onTrackLoaded(activity, item, loadresult);
	}

	@Override
	public final void onErrorMessage(String message, int code)
	{
		// Only codes -3 and -1 store the message in lastErrorMessage; every other code is dropped.
		if(code != -3 && code != -1)
		{
			return;
		} else
		{
			activity.lastErrorMessage = message;
			return;
		}
	}
}
