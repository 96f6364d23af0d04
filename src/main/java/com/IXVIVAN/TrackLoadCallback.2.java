/*
 * Adapts AudioLoader callbacks for one item, passing a load result on to the Audioplayer.
 */
package com.IXVIVAN;

final class TrackLoadCallback implements AudioLoader.Callback
{
	final Audioplayer audioplayer;
	final AudioItem item;

	TrackLoadCallback(Audioplayer audioplayer, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(LoadResult loadResult)
	{
		audioplayer.onTrackLoaded(item, loadResult);
	}

	@Override
	public final void onLoadError(String message, int status)
	{
		// Only statuses -3 and -1 record the message; any other status is dropped without effect.
		if( status == -3 || status == -1 )
			audioplayer.errorMessage = message;
	}
}
