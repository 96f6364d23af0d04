/*
 * Loads a playlist from a file, expands the current playlist using four string-array resources,
 * and saves a playlist to a file. Each job is chosen by an intent action and handled in turn on
 * the IntentService worker thread. The result is kept in the static currentPlaylist and announced
 * through LocalBroadcastManager. Every status change is also written to SharedPreferences, so
 * other components can poll it through readStatus and its helpers. A cancel action is caught on
 * the main thread in onStartCommand, which flags the volatile fields that the worker checks after
 * loading and around expanding.
 */
package com.IXVIVAN;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService
{
	/**
	 * Last value passed to setStatus; volatile because the worker thread writes it while onDestroy
	 * reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set on the main thread by a cancel intent and read by the worker after loading and before
	 * and after expanding.
	 */
	private volatile boolean            cancelled;
	private          LocalBroadcastManager broadcastManager;
	/**
	 * Reader or writer from the latest load or save, replaced by each one; onStartCommand and
	 * onDestroy set its state to CANCELLED from the main thread.
	 */
	private volatile Playlist.PlaylistFile     playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Playlist most recently loaded or expanded; it is the source for expand and save, and being
	 * static it is not tied to one service instance.
	 */
	private static Playlist currentPlaylist;

	static void    setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * The name passed to IntentService labels its worker thread.
	 */
	public PlaylistManager()
	{
		super("Audioplayer_1595042206_a6b1a378d3_PlaylistManager");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Fetched here rather than in the constructor because the service's context is attached
		// only once it has been created.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A file being written during a save is left alone so the write can finish; any other read
		// or write is marked cancelled, as is a pending or running expander.
		if( status != PlaylistStatus.SAVING && playlistFile != null )
		{
			if( playlistFile.isReading() || playlistFile.isWriting() )
				playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
		}
		if( expander != null )
		{
			if( expander.isPending() || expander.isRunning() )
				expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread, so a cancel can reach the worker's objects while onHandleIntent
		// is still busy with an earlier intent; super still queues the cancel intent, but
		// onHandleIntent has no branch for it.
		if( intent != null )
		{
			String action = intent.getAction();
			if( ACTION_CANCEL.equals(action) )
			{
				cancelled = true;
				if( playlistFile != null )
					playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				if( expander != null )
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if( intent != null )
		{
			final String action = intent.getAction();
			if( ACTION_LOAD.equals(action) )
			{
				// LOADING is persisted first so isLoadingOrExpanding reports true for the whole
				// read.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				// A missing extra means one day; createLoadIntent sends 0, which turns off the age
				// check in loadPlaylist.
				long     maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				Playlist playlist = null;
				// A null or empty filename fails at once with ERROR_LOADING.
				if( filename != null && ! "".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAgeMillis);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// check if cancelled by intent received during loading
				if( cancelled || playlistFile != null && playlistFile.isCancelled() || expander != null && expander.isCancelled() )
				{
					// A cancel wins over a loaded playlist, which is then dropped without becoming
					// currentPlaylist, although loadPlaylist has already passed it to
					// AudioService.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Broadcast playlist loaded
				if( playlist != null )
				{
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is set before sending so receivers calling
					// getCurrentPlaylist see the new playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				else
				{
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries whatever status loadPlaylist left, such as STALE, NOT_FOUND or
					// ERROR_LOADING, so receivers can tell why nothing was loaded.
					broadcastIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			}
			else if( ACTION_EXPAND.equals(action) )
			{
				setStatus(PlaylistStatus.EXPANDING);

				String     targetId    = null;
				// Expansion works on currentPlaylist as read here; with none set it ends in
				// ERROR_EXPANDING.
				Playlist   source      = currentPlaylist;
				Playlist   target      = null;
				if( source != null )
				{
					targetId = source.id;

					// Get android resource IDs from intent
					int filesResourceId  = intent.getIntExtra(EXTRA_AUDIOPLAYLIST_FILES_RES_ID, 0);
					int titlesResourceId = intent.getIntExtra(EXTRA_AUDIOPLAYLIST_TITLES_RES_ID, 0);
					int descResourceId   = intent.getIntExtra(EXTRA_AUDIOPLAYLIST_DESCRIPTIONS_RES_ID, 0);
					int typesResourceId  = intent.getIntExtra(EXTRA_AUDIOPLAYLIST_TRACK_TYPES_RES_ID, 0);

					String  filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
					// An empty filename turns saving off, but a missing one leaves the flag in
					// charge, and savePlaylist then reports ERROR_SAVING for the null name.
					boolean save     = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// check if cancelled by intent received before expanding
					if( cancelled )
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					}
					else
					{
						Resources res = this.getResources();
						if( res != null )
						{
							// Assigned to the field before expanding so onStartCommand and
							// onDestroy can cancel it mid-run.
							expander = new Playlist.PlaylistExpander(source.id, source.title);

							// Each resource extra must name a string array; getStringArray throws
							// Resources.NotFoundException for an ID it cannot resolve, such as the
							// default 0.
							String[] audioPlaylistFiles = res.getStringArray(filesResourceId);
							String[] audioPlaylistTitles = res.getStringArray(titlesResourceId);
							String[] audioPlaylistDescriptions = res.getStringArray(descResourceId);
							String[] audioPlaylistTrackType = res.getStringArray(typesResourceId);

							expander.location = source.location;
							expander.format = source.format;
							expander.options = source.options;
							expander.metadata = source.metadata;
							target = expander.expand(audioPlaylistFiles, audioPlaylistTitles, audioPlaylistDescriptions, audioPlaylistTrackType).build();
						}
					}

					// check if cancelled during expanding
					if( this.expander != null && this.expander.isCancelled() )
					{
						// Cancellation takes precedence even if expand returned a playlist, which
						// is then discarded.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, targetId);
					}
					else if( target != null )
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService is told before currentPlaylist is replaced and before the
						// broadcast goes out.
						AudioService.onPlaylistExpanded(target);
						
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = target;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, target.id);
						broadcastManager.sendBroadcast(broadcastIntent);

						// Saving runs after the expanded broadcast, so receivers hear EXPANDED
						// first and then SAVED or an error.
						if( save )
							savePlaylist(target, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, targetId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if( ACTION_SAVE.equals(action) )
			{
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				// Saves whatever currentPlaylist holds; with none set, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist target = null;

		// Stored in the field before reading so a cancel from the main thread can mark it.
		this.playlistFile = new Playlist.PlaylistFile();
		try
		{
			// now is taken before the read, so time spent reading does not count toward the file's
			// age.
			long now = System.currentTimeMillis();
			this.playlistFile.read(this, filename);
			// A cancelled or failed read returns null and leaves the status at LOADING;
			// onHandleIntent turns a cancel into CANCELLED_LOADING.
			if( this.playlistFile.isCancelled() || this.playlistFile.hasFailed() )
				return target;
			// A negative elapsed (a timestamp in the future) counts as stale, and a maxAgeMillis
			// of 0, as createLoadIntent sends, skips the check so the file is used at any age.
			long elapsed = now - this.playlistFile.timestamp;
			// For example, with maxAgeMillis = 86400000 (one day), a file written 25 hours ago is
			// STALE and null is returned.
			if( maxAgeMillis > 0 && (elapsed < 0 || elapsed > maxAgeMillis) )
			{
				setStatus(PlaylistStatus.STALE);
			}
			else
			{
				target = this.playlistFile.toPlaylist(this);
				setStatus(PlaylistStatus.FRESH);

				// Only a fresh playlist is handed to AudioService.
				AudioService.onPlaylistLoaded(target);
			}
		}
		catch( FileNotFoundException e )
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch( IOException e )
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return target;
	}

	private void savePlaylist(Playlist source, String filename)
	{
		// Any path that misses the return below falls through to ERROR_SAVING: a null playlist, a
		// null or empty filename, or an IOException from write.
		if( source != null && filename != null && !"".equals(filename) )
		{
			// Set again because the expand path arrives here with status EXPANDED; SAVING also
			// keeps onDestroy from cancelling the write.
			setStatus(PlaylistStatus.SAVING);

			this.playlistFile = new Playlist.PlaylistFile(source);
			try
			{
				this.playlistFile.write(this, filename);
				setStatus(PlaylistStatus.SAVED);

				broadcastSaved(filename);
				return;
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the field and the persisted preference together, so the static status queries match
	 * what the worker is doing.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		writeStatusPref("STATUS", status);
	}

	private void writeStatusPref(String pref_key, PlaylistStatus pref_value)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null )
			{
				editor.putString(pref_key, pref_value.name());
				// commit writes synchronously, so a readStatus made after setStatus returns sees
				// the new value.
				editor.commit();
			}
		}
	}

	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if( prefs != null && prefs.contains("STATUS") )
		{
			// valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
			// name.
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Intent createLoadIntent(Context context, String filename)
	{
		// With the zero max age, a playlist loaded through this intent is never reported STALE.
		Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
		intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	private void broadcastSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Status comes from the field rather than a parameter, so callers must call setStatus
		// before broadcastError.
		broadcastIntent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
		if( filename != null )
			broadcastIntent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		if( playlistId != null )
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Matches the start of each ACTION_ and BROADCAST_ constant, up to their action or broadcast
	 * segment.
	 */
	public static String getActionPrefix()
	{
		return "com.IXVIVAN.Audioplayer_1595042206_a6b1a378d3.PlaylistManager.";
	}

	/**
	 * Name of preferences to keep the status of saving/loading
	 */
	public static final String PREFS_NAME = "com.IXVIVAN.Audioplayer_1595042206_a6b1a378d3.PlaylistManager";

	/**
	 * Action to tell the PlaylistManager to load the Playlist
	 */
	public static final String ACTION_LOAD = "com.IXVIVAN.Audioplayer_1595042206_a6b1a378d3.PlaylistManager.action.LOAD";
	/**
	 * Action to tell the PlaylistManager to save the Playlist
	 */
	public static final String ACTION_SAVE = "com.IXVIVAN.Audioplayer_1595042206_a6b1a378d3.PlaylistManager.action.SAVE";
	/**
	 * Action to tell the PlaylistManager to expand the Playlist
	 */
	public static final String ACTION_EXPAND = "com.IXVIVAN.Audioplayer_1595042206_a6b1a378d3.PlaylistManager.action.EXPAND";
	/**
	 * Action to tell the PlaylistManager to cancel the current work and stop
	 */
	public static final String ACTION_CANCEL = "com.IXVIVAN.Audioplayer_1595042206_a6b1a378d3.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast action issued if loading, expanding or saving the playlist
	 * failed or was cancelled
	 */
	public static final String BROADCAST_ERROR = "com.IXVIVAN.Audioplayer_1595042206_a6b1a378d3.PlaylistManager.broadcast.ERROR";
	/**
	 * Broadcast action issued when loading the playlist succeeded
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.IXVIVAN.Audioplayer_1595042206_a6b1a378d3.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast action issued if loading the playlist returned null
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.IXVIVAN.Audioplayer_1595042206_a6b1a378d3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Broadcast action issued when expanding the playlist succeeded
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.IXVIVAN.Audioplayer_1595042206_a6b1a378d3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Broadcast action issued when saving the playlist succeeded
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.IXVIVAN.Audioplayer_1595042206_a6b1a378d3.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Extra for the broadcasts containing the status name
	 */
	public static final String EXTRA_PLAYLIST_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";

	/**
	 * Extra containing the name of the playlist file
	 */
	public static final String EXTRA_PLAYLIST_FILENAME         = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
	/**
	 * Extra containing the playlist ID
	 */
	public static final String EXTRA_PLAYLIST_ID               = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Extra containing the ID of the string array resource that holds the file of each entry in the current playlist
	 */
	public static final String EXTRA_AUDIOPLAYLIST_FILES_RES_ID         = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * Extra containing the ID of the string array resource that holds the title of each entry in the current playlist
	 */
	public static final String EXTRA_AUDIOPLAYLIST_TITLES_RES_ID        = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * Extra containing the ID of the string array resource that holds the description of each entry in the current playlist
	 */
	public static final String EXTRA_AUDIOPLAYLIST_DESCRIPTIONS_RES_ID  = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * Extra containing the ID of the string array resource that holds the track type of each entry in the current playlist
	 */
	public static final String EXTRA_AUDIOPLAYLIST_TRACK_TYPES_RES_ID   = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Long age limit for ACTION_LOAD; absent means one day, and zero or less disables the
	 * staleness check.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS         = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Boolean for ACTION_EXPAND; it takes effect only when the filename extra is not empty.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING      = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
}
