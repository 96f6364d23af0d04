/*
 * Runs as a foreground service that looks up the map AudioCacheService has registered under the
 * requested file name and writes it to the app's private file of that name. It then sends a local
 * broadcast with the file name: SAVED, or ERROR when no map is registered or the write throws.
 */
package com.IXVIVAN;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map registered under a file name to the app's private file of that name, and says
 * SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService
{
	static final String BROADCAST_SAVED = "com.IXVIVAN.AudioCacheSaver.broadcast.SAVED";
	static final String BROADCAST_ERROR = "com.IXVIVAN.AudioCacheSaver.broadcast.ERROR";

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
	}

	/** A service started with startForegroundService shows it is at work. */
	static void startForeground(Service service)
	{
		service.startForeground(R.id.audio_cache_notification,
				new NotificationCompat.Builder(service, "audio_cache")
						.setSmallIcon(android.R.drawable.stat_sys_download)
						.setContentTitle(service.getString(R.string.status_updating_cache))
						.setCategory(NotificationCompat.CATEGORY_SERVICE)
						.build());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Posting the notification before super queues the intent makes every start, including one
		// from startForegroundService, show the notification before the work begins.
		startForeground(this);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap map = AudioCacheService.getMap(filename);
		// ERROR is the default, so an unregistered name (null map) and a failed write both end
		// there; only a completed write changes it to SAVED.
		String result = BROADCAST_ERROR;
		if( map != null )
		{
			try
			{
				map.write(this, filename);
				result = BROADCAST_SAVED;
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result)
				.addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra(AudioCacheService.EXTRA_FILENAME, filename));
	}
}
