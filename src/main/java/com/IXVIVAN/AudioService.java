package com.IXVIVAN;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the local file of a track with MediaPlayer. PlaylistManager tells it of each playlist that
 * it loads and of each that an expansion replaces: a track of another playlist stops.
 */
public class AudioService extends Service
{
	static final String ACTION_PLAY = "com.IXVIVAN.AudioService.action.PLAY";
	static final String EXTRA_PATH  = "com.IXVIVAN.AudioService.extra.PATH";

	/** What plays, for the whole process: the playlist calls are static. */
	static MediaPlayer player;
	/**
	 * The id of the playlist last used.
	 */
	private static String playlistId;

	static void onPlaylistLoaded(Playlist playlist)
	{
		usePlaylist(playlist);
	}

	static void onPlaylistExpanded(Playlist playlist)
	{
		usePlaylist(playlist);
	}

	/**
	 * The first playlist only records its id. Switching to another id stops what plays; the same
	 * id leaves it playing.
	 */
	private static synchronized void usePlaylist(Playlist playlist)
	{
		if( playlistId != null && !playlistId.equals(playlist.id) )
			stop();
		playlistId = playlist.id;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if( intent != null && ACTION_PLAY.equals(intent.getAction()) )
			play(intent.getStringExtra(EXTRA_PATH));
		// Not restarted after being killed, so playback does not resume on its own.
		return START_NOT_STICKY;
	}

	private static synchronized void play(String path)
	{
		// The old player is released before the new one is prepared, so at most one plays, and a
		// track that fails leaves silence.
		stop();
		MediaPlayer next = new MediaPlayer();
		try
		{
			next.setDataSource(path);
			next.prepare();
			next.start();
			// Set only after start succeeds. On failure, the new player is released and player
			// stays null.
			player = next;
		}
		catch( IOException e )
		{
			Log.w("AudioService", "cannot play " + path, e);
			next.release();
		}
	}

	private static synchronized void stop()
	{
		if( player != null )
		{
			player.release();
			player = null;
		}
	}

	@Override
	public void onDestroy()
	{
		stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
