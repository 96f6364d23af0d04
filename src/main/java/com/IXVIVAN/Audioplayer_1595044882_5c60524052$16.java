/*
 * Routes AudioLoader callbacks for one AudioItem back to the activity, passing results with the
 * item to onAudioLoaded.
 */
package com.IXVIVAN;

final class Audioplayer_1595044882_5c60524052$16 implements AudioLoader.Callback {
	final Audioplayer_1595044882_5c60524052 activity;
	final AudioItem item;

	 Audioplayer_1595044882_5c60524052$16(Audioplayer_1595044882_5c60524052 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(final LoadResult result)
	{
		Audioplayer_1595044882_5c60524052.onAudioLoaded(activity, item, result);
	}

	@Override
	public final void onError(String message, int errorCode)
	{
		// Only codes -3 and -1 store the message in lastErrorMessage; other codes are ignored.
		switch (errorCode)
		{
		case -3:
		case -1:
			activity.lastErrorMessage = message;
			break;
		default:
			break;
		}
	}
}
