/*
 * Passes loader callbacks back to the player, where onLoaded hands the result, with the captured
 * item, to onTrackLoaded.
 */
package com.IXVIVAN;

//AudioLoader.Callback
final class Audioplayer_1595040682_f137b640af$16 implements AudioLoader.Callback
{
	final Audioplayer_1595040682_f137b640af activity;
	final AudioItem item;
	Audioplayer_1595040682_f137b640af$16(Audioplayer_1595040682_f137b640af activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(LoadResult loadResult)
	{
		Audioplayer_1595040682_f137b640af.onTrackLoaded(this.activity, this.item, loadResult);
	}
	@Override
	public final void onStatus(String message, int result)
	{
		// Only codes -3 and -1 record the message, and other codes leave loadErrorMessage
		// unchanged.
		if ((result == -3) || (result == -1))
		{
			this.activity.loadErrorMessage = message;
		}
	}
}
