package com.IXVIVAN;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a cache map from the app's private file, registers it under the file name and says LOADED;
 * or FILE_NOT_FOUND, CANCELLED (the service was stopped meanwhile) or ERROR. Every answer carries
 * the file name and the merge flag of the request.
 */
public class AudioCacheLoader extends IntentService
{
	static final String BROADCAST_LOADED         = "com.IXVIVAN.AudioCacheLoader.broadcast.LOADED";
	static final String BROADCAST_FILE_NOT_FOUND = "com.IXVIVAN.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
	static final String BROADCAST_CANCELLED      = "com.IXVIVAN.AudioCacheLoader.broadcast.CANCELLED";
	static final String BROADCAST_ERROR          = "com.IXVIVAN.AudioCacheLoader.broadcast.ERROR";

	/**
	 * Written by onDestroy on the main thread and read on the worker thread, hence volatile.
	 */
	private volatile boolean destroyed;

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		String result;
		try
		{
			AudioCacheMap map = AudioCacheMap.read(this, filename);
			// A map read after onDestroy is not registered and the answer is CANCELLED, so a
			// stopped loader does not replace the registered map.
			if( destroyed )
				result = BROADCAST_CANCELLED;
			else
			{
				AudioCacheService.registerMap(filename, map);
				result = BROADCAST_LOADED;
			}
		}
		catch( FileNotFoundException e )
		{
			result = BROADCAST_FILE_NOT_FOUND;
		}
		catch( IOException e )
		{
			e.printStackTrace();
			result = BROADCAST_ERROR;
		}
		// Sent for every outcome caught above, so whoever waits on this file name always hears
		// back, and the merge flag comes back as sent.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra(AudioCacheService.EXTRA_FILENAME, filename)
				.putExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE,
						intent.getBooleanExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, false)));
	}

	@Override
	public void onDestroy()
	{
		destroyed = true;
		super.onDestroy();
	}
}
