/*
 * Looks up the map of the requested cache file: the one registered with AudioCacheService, or else
 * one read from the private file, or else a new empty one of default size. It marks the key as a
 * persistent DOWNLOADED item at the given path, registers the map and writes it back. The
 * broadcast copies all the request's extras, so receivers get key, path and autoplay back
 * unchanged. It runs in the foreground, as AudioCacheSaver does.
 */
package com.IXVIVAN;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download in the map of another cache file than the current one, saves that
 * file and says SAVED (with the request's extras: key, path and autoplay), CANCELLED (the service
 * was stopped meanwhile) or ERROR.
 */
public class AudioCacheUpdater extends IntentService
{
	static final String BROADCAST_SAVED     = "com.IXVIVAN.AudioCacheUpdater.broadcast.SAVED";
	static final String BROADCAST_CANCELLED = "com.IXVIVAN.AudioCacheUpdater.broadcast.CANCELLED";
	static final String BROADCAST_ERROR     = "com.IXVIVAN.AudioCacheUpdater.broadcast.ERROR";

	/**
	 * Volatile because onDestroy sets it on the main thread while onHandleIntent reads it on the
	 * worker thread.
	 */
	private volatile boolean destroyed;

	public AudioCacheUpdater()
	{
		super("AudioCacheUpdater");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		AudioCacheSaver.startForeground(this);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
		String key = intent.getStringExtra(AudioCacheService.EXTRA_KEY);
		String result;
		try
		{
			AudioCacheMap map = AudioCacheService.getMap(filename);
			if( map == null )
				map = readOrCreate(filename);
			// Checked after the lookup or read, so a service stopped meanwhile neither registers
			// nor writes the map.
			if( destroyed )
				result = BROADCAST_CANCELLED;
			else
			{
				map.setPath(key, intent.getStringExtra(AudioCacheService.EXTRA_PATH));
				// Persistent items are skipped by AudioCacheMap.dropOldest, so this download stays
				// in the map when new keys fill it.
				map.setPersistent(key, true);
				map.setState(key, CacheItem.CacheState.DOWNLOADED);
				AudioCacheService.registerMap(filename, map);
				map.write(this, filename);
				result = BROADCAST_SAVED;
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
			result = BROADCAST_ERROR;
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtras(intent));
	}

	private AudioCacheMap readOrCreate(String filename) throws IOException
	{
		try
		{
			return AudioCacheMap.read(this, filename);
		}
		catch( FileNotFoundException e )
		{
			// A missing file is not an error here: the first download for a cache file starts an
			// empty map with no delete listener, while malformed lines still raise IOException and
			// end in ERROR.
			return new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
		}
	}

	@Override
	public void onDestroy()
	{
		destroyed = true;
		super.onDestroy();
	}
}
