/*
 * Each load gets its own Listener, registered for four AudioCacheService broadcasts before the
 * download is requested, so it is in place for whatever the request sends. The listener keeps only
 * broadcasts about its track's location. Its first error, cancellation or completion unregisters
 * it and calls onLoaded, so a loader instance can serve several loads, each with its own receiver.
 */
package com.IXVIVAN;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Loads a track's audio through the audio cache: asks for the download of its location and follows
 * the cache's broadcasts for that key until the file is there, the download failed or it was
 * cancelled.
 */
final class AudioLoader
{
	interface Callback
	{
		void onLoaded(LoadResult result);

		/** A message on the way; -1: the download failed, -3: no connection, -2: cancelled. */
		void onResult(String message, int code);
	}

	static final int DOWNLOAD_FAILED = -1;
	static final int CANCELLED       = -2;
	static final int NO_CONNECTION   = -3;

	private final Context            context;
	private final AudioCacheProvider cache;

	AudioLoader(Context context, AudioCacheProvider cache)
	{
		this.context = context;
		this.cache = cache;
	}

	void load(AudioItem item, Callback callback)
	{
		Listener listener = new Listener(item.location, callback);
		IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
		filter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
		filter.addAction(AudioCacheService.BROADCAST_ERROR);
		filter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(context).registerReceiver(listener, filter);
		// A refused request fails at once: onResult gets the no-connection text with
		// NO_CONNECTION, then onLoaded gets a result that is not loaded.
		if( !cache.requestDownload(item.location) )
			listener.fail(context.getString(R.string.no_connection), NO_CONNECTION);
	}

	private final class Listener extends BroadcastReceiver
	{
		private final String   key;
		private final Callback callback;

		Listener(String key, Callback callback)
		{
			this.key = key;
			this.callback = callback;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// ERROR and STATUS_CHANGE name their key in FILE_KEY, while DOWNLOADED and
			// ALREADY_IN_CACHE fall to the last branch, which matches EXTRA_FROM_URI and takes
			// EXTRA_TO_PATH as the file to play.
			String action = intent.getAction();
			if( AudioCacheService.BROADCAST_ERROR.equals(action) )
			{
				if( key.equals(intent.getStringExtra(AudioCacheService.FILE_KEY)) )
					fail(intent.getStringExtra(AudioCacheService.ERROR_MESSAGE_KEY), DOWNLOAD_FAILED);
			}
			else if( AudioCacheService.BROADCAST_STATUS_CHANGE.equals(action) )
			{
				// Any status other than CANCELLED, such as DOWNLOADING, is ignored and the
				// listener keeps waiting.
				if( key.equals(intent.getStringExtra(AudioCacheService.FILE_KEY))
						&& CacheItem.CacheState.CANCELLED.name().equals(intent.getStringExtra(AudioCacheService.STATUS_KEY)) )
					fail(context.getString(R.string.download_cancelled), CANCELLED);
			}
			else if( key.equals(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI)) )
				finish(new LoadResult(true, intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH)));
		}

		/**
		 * The message and code always reach onResult before onLoaded, so a caller can store the
		 * message and show it when the failed result arrives.
		 */
		void fail(String message, int code)
		{
			callback.onResult(message, code);
			finish(new LoadResult(false, null));
		}

		private void finish(LoadResult result)
		{
			// Unregistering before the callback means no later broadcast reaches this receiver,
			// even if the callback starts another load.
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			callback.onLoaded(result);
		}
	}
}
