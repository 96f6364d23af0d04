/*
 * Callback for a single track load that passes a successful result, together with its activity and
 * item, to the activity's static onTrackLoaded.
 */
package com.IXVIVAN;

final class Audioplayer_1595046030_b08a48b668$16 implements AudioLoader.Callback
{
	final Audioplayer_1595046030_b08a48b668 outer;
	final AudioItem item;

	Audioplayer_1595046030_b08a48b668$16(Audioplayer_1595046030_b08a48b668 activity, AudioItem audioItem)
	{
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		Audioplayer_1595046030_b08a48b668.onTrackLoaded(outer, item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 store the message in errorMessage; other codes are dropped.
		if ((code == -3) || (code == -1))
			outer.errorMessage = message;
	}
}
