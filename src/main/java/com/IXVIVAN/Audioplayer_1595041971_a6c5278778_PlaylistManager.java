package com.IXVIVAN;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService that loads, expands and saves playlists on a worker
 * thread. Results are reported through local broadcasts whose actions start
 * with {@link #getActionPrefix()}.
 */
  public class Audioplayer_1595041971_a6c5278778_PlaylistManager extends IntentService  
  {

	/****************************************************************************
	 * ACTION AND EXTRA DEFINITIONS FOR THE INTENTS TAKEN BY
	 * PlaylistManager. Actions are appended to getActionPrefix().
	 ****************************************************************************/
	/** Load an existing playlist file */
	private final static String ACTION_LOAD = "action.LOAD";
	/** Expand the in-memory playlist using string array resources. */
	private final static String ACTION_EXPAND = "action.EXPAND";
	/** Store the in-memory playlist to a playlist file */
	private final static String ACTION_SAVE = "action.SAVE";
	/** Cancel a running load or expansion. */
	private final static String ACTION_CANCEL = "action.CANCEL";
	/** The filename of the playlist. */
	private final static String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
	/**
	 * The maximum age of the playlist in milliseconds.
	 */
	private final static String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * The resource ID for the files string array
	 */
	private final static String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * The resource ID for the titles string array
	 */
	private final static String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * The resource ID for the descriptions string array
	 */
	private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * The resource ID for the track types string array
	 */
	private final static String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * The ID of the playlist
	 */
	private final static String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Save the playlist after expanding
	 */
	private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/*******************************************************
	 * ACTIONS AND EXTRAS FOR THE BROADCASTS SENT BY PlaylistManager.
	 * Actions are appended to getActionPrefix().
	 ******************************************************/
	/**
	 * Broadcast action: The in-memory playlist has been expanded and is
	 * ready for use.
	 */
	private final static String BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
	/**
	 * Broadcast action: An in-memory playlist has been loaded from file
	 * storage and is ready for use.
	 */
	private final static String BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
	/**
	 * Broadcast action: A playlist was not loaded from file storage.
	 */
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Broadcast action: The in-memory playlist has been saved to file
	 * storage.
	 */
	private final static String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
	/**
	 * Broadcast action: A load, expand or save operation failed or was
	 * cancelled.
	 */
	private final static String BROADCAST_ERROR = "broadcast.ERROR";
	/**
	 * The status of the PlaylistManager when the broadcast was sent.
	 */
	private final static String BROADCAST_EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";
	/*******************************************************
	 * PLAYLIST INFORMATION STORED IN NON-VOLATILE MEMORY
	 ******************************************************/
	/** The name of the shared preferences file */
	private final static String SHARED_PREFS_FILE = "com.IXVIVAN.Audioplayer_1595041971_a6c5278778.PlaylistManager";
	/** Pref for the status of PlaylistManager (as a string) */
	private final static String PREF_STATUS = "STATUS";


	// ---------- Instance Variables
	/** Sends the result broadcasts of this service */
	private LocalBroadcastManager broadcastManager;
	/** Reads and writes playlist files */
	private volatile Playlist.PlaylistFile playlistStorage;

	/** Controls the expansion of the playlist. */
	private volatile Playlist.PlaylistExpander playlistExpander;

	/** Status of the PlaylistManager: updated before each action taken */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * true once a CANCEL action has been received
	 */
	private volatile boolean cancelled;

	// ---------- Instance Methods

	public Audioplayer_1595041971_a6c5278778_PlaylistManager()
	{
		super("Audioplayer_1595041971_a6c5278778_PlaylistManager");
	}

	/**
	 * The playlist currently held in memory for the entire application.
	 */
	private static Playlist playlist;

	static void setCurrentPlaylist(Playlist p) {
		playlist=p;
	}
	static Playlist getCurrentPlaylist() {
		return playlist;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{

		// Unless a save is running, cancel a load that is still in progress.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistStorage != null)
			{
				if (playlistStorage.isLoading() || playlistStorage.isSaving())
				{
					playlistStorage.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				}
			}
		}

		// Cancel an expansion that is still in progress.
		if (playlistExpander != null)
		{
			if (playlistExpander.isPending() || playlistExpander.isRunning())
			{
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			// A cancel request is handled here, on the main thread, so that it
			// reaches work already running in onHandleIntent().
			if ((getActionPrefix() + ACTION_CANCEL).equals(intent.getAction()))
			{
				// The flag is never reset, so every later LOAD or EXPAND on this instance reports
				// as cancelled until the service is recreated.
				this.cancelled = true;

				if (playlistStorage != null && status != PlaylistStatus.SAVING)
				{
					playlistStorage.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				}

				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) 	{

			final String action = intent.getAction();
			///////////////////////////////////////////////////////////////////////////
			//
			// LOAD
			//
			// Load the playlist from storage
			//
			///////////////////////////////////////////////////////////////////////////
			if ((getActionPrefix() + ACTION_LOAD).equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of one day applies only when the extra is absent; createLoadIntent
				// passes 0, which turns the age check off.
				final long checkStaleness = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60 * 60 * 24); // Stale after a day


				// A null or empty filename never reaches storage; it is reported as ERROR_LOADING
				// with no filename extra.
				if ((filename != null) && !"".equals(filename))
				{
					Playlist playList = loadPlaylist(filename, checkStaleness);

					// Any of the three cancel signals wins over a loaded result, so a playlist
					// read just before a cancel is dropped and not published.
					if (cancelled || ((playlistStorage != null) && playlistStorage.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playList != null)
					{
						Intent i = new Intent();
						i.setAction(getActionPrefix() + BROADCAST_PLAYLIST_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);

						// The static playlist is replaced only on a successful, uncancelled
						// load; failures leave the previous in-memory playlist untouched.
						playlist = playList;

						i.putExtra(EXTRA_FILENAME, filename);
						i.putExtra(EXTRA_PLAYLIST_ID, playList.id);

						broadcastManager.sendBroadcast(i);
					}
					else
					{
						// create a Not Loaded broadcast
						Intent i = new Intent();
						i.setAction(getActionPrefix() + BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is FRESH, STALE, NOT_FOUND or ERROR_LOADING as set
						// inside loadPlaylist, so receivers can tell why nothing was loaded.
						i.putExtra(BROADCAST_EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);

						broadcastManager.sendBroadcast(i);
					}
				}
				else
				{
					// Broadcast error loading.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			///////////////////////////////////////////////////////////////////////////
			//
			// EXPAND
			//
			// Expand the in-memory playlist
			//
			///////////////////////////////////////////////////////////////////////////
			else if ((getActionPrefix() + ACTION_EXPAND).equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Read the static field once so the expansion works on one snapshot even if
				// another thread replaces the current playlist meanwhile.
				final Playlist current = playlist;

				if (current != null)
				{
					final String playlistId = current.id;

					// Get the string arrays for creating the in-memory playlist.
					final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty check here; savePlaylist rejects it later
					// and broadcasts ERROR_SAVING after the EXPANDED broadcast.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist expandedPlaylist = null;

					// The cancelled flag is set when a CANCEL action arrived
					// through onStartCommand().
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						return;
					}
					else
					{
						Resources res = getResources();

						if (res != null)
						{
							// A new expander is created per request, so the field always refers to
							// the latest expansion for onDestroy and cancel to act on.
							playlistExpander = new Playlist.PlaylistExpander(current.id, current.name);

							// Get the string array data from this app's resources.
							String[] files = res.getStringArray(filesResID);
							String[] titles = res.getStringArray(titlesResID);
							String[] descriptions =res.getStringArray(descriptionsResID);

							String[] trackTypes = res.getStringArray(trackTypesResID);
							// Metadata, settings, attributes and properties are carried over
							// from the current playlist so the expanded one keeps them.
							playlistExpander.metadata = current.metadata;
							playlistExpander.settings = current.settings;
							playlistExpander.attributes = current.attributes; 
							playlistExpander.properties = current.properties;

							expandedPlaylist =
									playlistExpander.expand(files, titles, descriptions,  trackTypes)
									.build();

						}

					}

					// Broadcast a cancellation
					if ((playlistExpander != null) && playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the expanded playlist before the static field is
						// switched to it.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						// Broadcast the expanded playlist
						Intent i = new Intent();
						i.setAction(getActionPrefix() + BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);

						// The expanded playlist becomes the application-wide playlist before
						// the broadcast goes out, so receivers see it through
						// getCurrentPlaylist().
						playlist = expandedPlaylist;

						i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(i);

						// Saving happens only after the EXPANDED broadcast, so listeners may see
						// EXPANDED followed by SAVED or an ERROR broadcast.
						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// Nothing in memory to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			///////////////////////////////////////////////////////////////////////////
			//
			// SAVE
			//
			// Save the in-memory playlist
			//
			///////////////////////////////////////////////////////////////////////////
			else if ((getActionPrefix() + ACTION_SAVE).equals(action))
			{
				// Update the status and save it to non-volatile memory.

				setStatus(PlaylistStatus.SAVING);

				// The extra in the intent should have the filename to save.

				savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
			}
			///////////////////////////////////////////////////////////////////////////
			//
			// CANCEL
			//
			///////////////////////////////////////////////////////////////////////////
			else if ((getActionPrefix() + ACTION_CANCEL).equals(action))
			{
				// Handled by onStartCommand(). No further processing needed
				// here.
			}
		}
	}

	/**
	 * Loads a previously saved playlist from storage.
	 * 
	 * @return the loaded playlist, or null if it could not be found or read,
	 *         the load was cancelled, or it is older than checkStaleness
	 *         milliseconds (only checked when checkStaleness is greater than 0).
	 */
	private Playlist loadPlaylist(String filename, long checkStaleness)	{

		Playlist playList = null;

		playlistStorage = new Playlist.PlaylistFile();

		try
		{
			// The time is taken before loading, so a slow read does not count toward the
			// file's age.
			final long now = System.currentTimeMillis();
			playlistStorage.load(this, filename);

			// A cancelled load leaves the status at LOADING and returns null; a failed one sets
			// ERROR_LOADING.
			if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed())
			{

				// Check if the file is stale
				final long staleness = now - playlistStorage.timestamp;

				// A negative age, meaning a timestamp in the future, counts as stale. For
				// example, with a limit of 86400000 and a file saved 90000000 ms ago, the file
				// is STALE.
				if ((checkStaleness <= 0) || (staleness >= 0L && staleness <= checkStaleness))
				{
					playList = playlistStorage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playList);

				}
				else
				{
					//Too old.
					setStatus(PlaylistStatus.STALE);
				}
			}
			else if (playlistStorage.hasFailed())
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		catch (FileNotFoundException e)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playList;
	}

	/**
	 * Stores the playlist to the given file and broadcasts the result.
	 */
	private void savePlaylist(final Playlist vm,final String filename) {
		boolean success = false;

		// A null playlist, null filename or empty filename skips the save and falls through to the
		// error broadcast below.
		if ((vm != null) && (filename != null) && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			playlistStorage= new Playlist.PlaylistFile(vm);


			try {
				playlistStorage.save(this, filename);
				success = true;
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				success = false;
			}
		}

		// Also reached when save() throws, so every failure gives exactly one ERROR broadcast
		// carrying the filename.
		if (!success)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Stores the current status of the PlaylistManager in non-volatile memory so
	 * that it is available across application invocations.
	 * 
	 * @param status
	 *            the new status of the PlaylistManager.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		// The status is written before each step so clients in other components can poll it
		// through readStatus().
		saveStatusPref(PREF_STATUS, status);
	}

	/**
	 * Writes a status to the PlaylistManager preferences under the given key.
	 */
	private void saveStatusPref(String key, PlaylistStatus status)
	{
		SharedPreferences settings = getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);

		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit() writes synchronously; this runs on the worker thread, so the stored
				// status is current before the next step starts.
				editor.commit();
			}
		}
	}

	/**
	 * Helper method for clients to see the current status stored in the local
	 * PlaylistManager preferences.
	 * 
	 * @return the stored status, or UNKNOWN if none is stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);

		if (settings != null)
		{
			if (settings.contains(PREF_STATUS))
			{
				// valueOf throws if the stored name does not match a PlaylistStatus constant.
				status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	/**
	 * @return true if the stored status is EXPANDING, else false.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * @return true if the stored status is LOADING or EXPANDING, else false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING)));
	}

	/**
	 * @return true if the stored status is SAVING or EXPANDING, else false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING)));
	}

	/**
	 * Creates an Intent that makes the PlaylistManager load the given file
	 * regardless of its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {

		final Intent i = new Intent(getActionPrefix() + ACTION_LOAD, null, context, Audioplayer_1595041971_a6c5278778_PlaylistManager.class);

		i.putExtra(EXTRA_FILENAME, filename);
		// A zero maximum age disables the staleness check, so the file loads regardless of how old
		// it is.
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}


	/**
	 * Broadcasts that the playlist has been saved.
	 * 
	 * @param savedFileName
	 *            the name of the file the playlist was saved to.
	 */
	private void broadcastSaved(String savedFileName) {
		Intent i = new Intent();
		i.setAction(getActionPrefix() + BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, savedFileName);
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * Broadcasts the error state of the PlaylistManager.
	 * 
	 * @param savedFileName the name of the playlist file involved; may be null
	 * @param playlistID the ID of the playlist involved; may be null
	 */
	private void broadcastError(final String savedFileName, final String playlistID)
	{
		Intent i = new Intent();
		i.setAction(getActionPrefix() + BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The status field is sent by name so receivers can tell which operation failed or was
		// cancelled.
		i.putExtra(BROADCAST_EXTRA_STATUS, status.name());

		if (savedFileName != null)
		{
			i.putExtra(EXTRA_FILENAME, savedFileName);
		}

		if (playlistID != null)
		{
			i.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}

		broadcastManager.sendBroadcast(i);
	}

	/**
	 * @return the prefix of the actions this service takes and broadcasts.
	 */
	public static String getActionPrefix()
	{
		return "com.IXVIVAN.Audioplayer_1595041971_a6c5278778.PlaylistManager.";
	}

	}
