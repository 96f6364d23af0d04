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
 * Each request runs in turn on one worker thread; only ACTION_CANCEL is also seen at once in
 * onStartCommand, while a load or expand may still be running.
 */
public class Audioplayer_1595036995_bc99dfbf8c_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595036995_bc99dfbf8c.PlaylistManager.";

	public static final String EXTRA_PREFIX = "com.IXVIVAN.PlaylistManager.extra.";
	public static final String BROADCAST_PREFIX = "com.IXVIVAN.Audioplayer_1595036995_bc99dfbf8c.PlaylistManager.broadcast.";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	private static final String PREFERENCES_FILE = 
		"com.IXVIVAN.Audioplayer_1595036995_bc99dfbf8c.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	private LocalBroadcastManager broadcastManager;

	/**
	 * Static so the playlist outlives a single service instance; a load sets it, an expand
	 * replaces it with the expanded playlist, and a save writes it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistFile playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	//-----------------------------------------

	public Audioplayer_1595036995_bc99dfbf8c_PlaylistManager() {
		super( "Audioplayer_1595036995_bc99dfbf8c_PlaylistManager" );
	}

	//-----------------------------------------------------------------------
	// Lifecycle 
	//-----------------------------------------------------------------------

	/**
	 * Called when the service is created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance( this );
	}

	/**
	 * Called when the service is being destroyed
	 */
	@Override
	public void onDestroy() {
		// If we are slow in cancelling the current load, make sure we
		// set the loader state to stop further loading immediately.

		if ( status != PlaylistStatus.SAVING
			&& playlistFile != null 
			&& ( playlistFile.isPending() || playlistFile.isRunning() ) ) {
			playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
		}

		// If we are slow in cancelling the current expand, make sure we
		// tell the expander to skip any additional work immediately.

		if ( playlistExpander != null && ( playlistExpander.isPending() || playlistExpander.isRunning() ) ) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles cancel requests right away, before any queued work
	 * is handed to the background thread.
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		if ( intent != null ) {
			String action = intent.getAction();
			
			if ( ACTION_CANCEL.equals( action ) ) {
				// Sets the flag before the worker checks it, so a load or expand that finishes
				// after this point still reports a cancelled status rather than success.
				cancelled = true;
				
				if ( playlistFile != null && status != PlaylistStatus.SAVING ) {
					playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				}
				
				if ( playlistExpander != null ) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued, which is why onHandleIntent also has a branch for
		// ACTION_CANCEL that does nothing.
		return super.onStartCommand( intent, flags, startId );
	}

	/**
	 * Handles load, expand and save requests in the background. 
	 */
	@Override
	protected void onHandleIntent( Intent intent ) {
		if ( intent == null ) {
			return;
		}
		String action = intent.getAction();
		
		if ( ACTION_LOAD.equals( action ) ) {
			setStatus( PlaylistStatus.LOADING );
			
			String filename = intent.getStringExtra( EXTRA_FILENAME );
			// The default of 86400000 ms is 24 hours; a value of 0 or less turns the age check off
			// (see createLoadIntent).
			long maxAge = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 86400000L );
			Playlist playlist = null;

			// An empty or missing filename is rejected before any file is read, and the error
			// broadcast carries ERROR_LOADING.
			if ( filename == null || "".equals( filename ) ) {
				setStatus( PlaylistStatus.ERROR_LOADING );
				broadcastError( filename, null );
				return;
			}
			playlist = loadPlaylist( filename, maxAge );
			
			// Cancellation is checked after loading, so a playlist that was read in full is still
			// thrown away if a cancel arrived during the read.
			if ( cancelled 
				|| ( playlistFile != null && playlistFile.isCancelled() )
				|| ( playlistExpander != null && playlistExpander.isCancelled() ) ) {
				setStatus( PlaylistStatus.CANCELLED_LOADING );
				broadcastError( filename, null );
			}
			else if ( playlist != null ) {
				Intent responseIntent = new Intent();
				responseIntent.setAction( BROADCAST_PLAYLIST_LOADED );
				responseIntent.addCategory( Intent.CATEGORY_DEFAULT );
				// The playlist is stored before the broadcast goes out, so receivers that call
				// getCurrentPlaylist see the new one.
				currentPlaylist = playlist;
				responseIntent.putExtra( EXTRA_FILENAME, filename );
				responseIntent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
				broadcastManager.sendBroadcast( responseIntent );
			}
			else {
				Intent responseIntent = new Intent();
				responseIntent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
				responseIntent.addCategory( Intent.CATEGORY_DEFAULT );
				// Not loaded without an error: status is STALE, NOT_FOUND or ERROR_LOADING.
				responseIntent.putExtra( EXTRA_STATUS, status.name() );
				responseIntent.putExtra( EXTRA_FILENAME, filename );
				broadcastManager.sendBroadcast( responseIntent );
			}
		}
		else if ( ACTION_EXPAND.equals( action ) ) {
			setStatus( PlaylistStatus.EXPANDING );
			
			Playlist uncompressedPlaylist = currentPlaylist;
			Playlist expandedPlaylist = null;

			if ( uncompressedPlaylist == null ) {
				setStatus( PlaylistStatus.ERROR_EXPANDING );
				broadcastError( null, null );
				return;
			}
			String playlistId = uncompressedPlaylist.id;
			
			int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
			int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
			int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
			int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );

			String filename = intent.getStringExtra( EXTRA_FILENAME );
			// A null filename passes the empty check here; savePlaylist then rejects it with
			// ERROR_SAVING.
			boolean save = !( "".equals( filename ) ) && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );

			if ( cancelled ) {
				setStatus( PlaylistStatus.CANCELLED_EXPANDING );
				broadcastError( null, uncompressedPlaylist.id );
				return;
			}
			else if ( uncompressedPlaylist != null ) {
				Resources resources = getResources();

				if ( resources != null ) {
					playlistExpander = new Playlist.PlaylistExpander( uncompressedPlaylist.id, uncompressedPlaylist.contents );

					// Resource ids default to 0 when the extra is missing, and getStringArray
					// throws for an id that is not found.
					String[] files = resources.getStringArray( filesResId );
					String[] titles = resources.getStringArray( titlesResId );
					String[] descriptions = resources.getStringArray( descriptionsResId );
					String[] trackTypes = resources.getStringArray( trackTypesResId );

					Playlist.PlaylistExpander expander = playlistExpander;
					expander.name = uncompressedPlaylist.name;
					expander.settings = uncompressedPlaylist.settings;
					expander.description = uncompressedPlaylist.description;
					expander.extras = uncompressedPlaylist.extras;

					expandedPlaylist = expander.setResources( files, titles, descriptions, trackTypes ).expand();
				}
			}
			
			// A cancel that reaches the expander during expand() wins over a result, even if one
			// was produced.
			if ( playlistExpander != null && playlistExpander.isCancelled() ) {
				setStatus( PlaylistStatus.CANCELLED_EXPANDING );
				broadcastError( null, playlistId );
			}
			else if ( expandedPlaylist != null ) {
				setStatus( PlaylistStatus.EXPANDED );
				AudioService.onPlaylistExpanded( expandedPlaylist );

				Intent responseIntent = new Intent();
				responseIntent.setAction( BROADCAST_PLAYLIST_EXPANDED );
				responseIntent.addCategory( Intent.CATEGORY_DEFAULT );
				// Replaced before broadcasting so receivers see the expanded playlist.
				currentPlaylist = expandedPlaylist;
				responseIntent.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.id );
				broadcastManager.sendBroadcast( responseIntent );
				if ( save ) {
					savePlaylist( expandedPlaylist, filename );
				}
			}
			else {
				setStatus( PlaylistStatus.ERROR_EXPANDING );
				broadcastError( null, playlistId );
			}
		}
		else if ( ACTION_SAVE.equals( action ) ) {
			setStatus( PlaylistStatus.SAVING );
			savePlaylist( 
				currentPlaylist, 
				intent.getStringExtra( EXTRA_FILENAME ) );
		}
		else if ( ACTION_CANCEL.equals( action ) ) {
			// Nothing more to do
		}
	}

	//-----------------------------------------------------------------------
	// PlaylistManager service
	//-----------------------------------------------------------------------

	/**
	 * Loads a playlist from the given file.
	 * 
	 * @param filename of the playlist to load
	 * @param maxAgeMillis to determine when a file is too old to load 
	 */
	private Playlist loadPlaylist( String filename, long maxAgeMillis ) {
		Playlist playlist = null;

		playlistFile = new Playlist.PlaylistFile();
		try {
			// The time is taken before the read, so the read itself does not add to the file's
			// age.
			long now = System.currentTimeMillis();
			playlistFile.read( this, filename );
			if ( playlistFile.isFailed() ) {
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
			if ( playlistFile.isCancelled() || playlistFile.isFailed() ) {
				return null;
			}
			long age = now - playlistFile.timestamp;
			
			// A negative age means the timestamp lies in the future, and that counts as stale
			// too. Example: maxAge 86400000 and age 90000000 gives STALE.
			if ( maxAgeMillis > 0 && ( age < 0 || age > maxAgeMillis ) ) {
				setStatus( PlaylistStatus.STALE );
			}
			else {
				playlist = playlistFile.createPlaylist( this );
				setStatus( PlaylistStatus.FRESH );
				AudioService.onPlaylistLoaded( playlist );
			}
		}
		catch ( FileNotFoundException e ) {
			setStatus( PlaylistStatus.NOT_FOUND );
		}
		catch ( IOException e ) {
			e.printStackTrace();
			setStatus( PlaylistStatus.ERROR_LOADING );
		}
		return playlist;
	}

	/**
	 * Saves the given playlist to the given file.
	 * 
	 * @param playlist to save
	 * @param filename of the playlist to save
	 */
	private void savePlaylist( Playlist playlist, String filename ) {
		if ( playlist == null || filename == null || "".equals( filename ) ) {
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );
			return;
		}
		setStatus( PlaylistStatus.SAVING );

		// Replacing playlistFile here means a later cancel or onDestroy sees the writer, not an
		// earlier reader, and leaves it running while the status is SAVING.
		playlistFile = new Playlist.PlaylistFile( playlist );

		try {
			playlistFile.write( this, filename );
			setStatus( PlaylistStatus.SAVED );
			broadcastSaved( filename );
			return;
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}

	/**
	 * Sets the manager status and persists it to the shared preferences.
	 */
	private void setStatus( PlaylistStatus newStatus ) {
		status = newStatus;
		putStatusPreference( PREF_STATUS, newStatus );
	}

	/**
	 * Persists a status in the shared preferences.
	 * 
	 * @param key for the status preference value
	 * @param status to set
	 */
	private void putStatusPreference( String key, PlaylistStatus status ) {
		SharedPreferences settings = getSharedPreferences( PREFERENCES_FILE, MODE_PRIVATE );
		if ( settings != null ) {
			SharedPreferences.Editor preferences = settings.edit();
			if ( preferences != null ) {
				preferences.putString( key, status.name() );
				// commit is synchronous, so the stored value has been written before the next step
				// or broadcast.
				preferences.commit();
			}
		}
	}

	/**
	 * Reads the last persisted status from the preferences.
	 */
	static PlaylistStatus readStatus( ContextWrapper context ) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = context.getSharedPreferences( PREFERENCES_FILE, MODE_PRIVATE );

		if ( settings != null && settings.contains( PREF_STATUS ) ) {
			// valueOf throws IllegalArgumentException if the stored name no longer matches a
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf( settings.getString( PREF_STATUS, PlaylistStatus.UNKNOWN.name() ) );
		}
		return status;
	}

	/**
	 * Checks whether the manager is currently expanding a playlist.
	 */
	static boolean isExpanding( ContextWrapper context ) {
		return ( readStatus( context ) == PlaylistStatus.EXPANDING );
	}

	/**
	 * Checks whether the manager is currently loading or expanding a playlist.
	 */
	static boolean isLoadingOrExpanding( ContextWrapper context ) {
		PlaylistStatus status = readStatus( context );
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}

	/**
	 * Checks whether the manager is currently saving or expanding a playlist.
	 */
	static boolean isSavingOrExpanding( ContextWrapper context ) {
		PlaylistStatus status = readStatus( context );
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}

	/**
	 * Creates an Intent for loading a playlist.
	 * 
	 * @param context to use for the Intent
	 * @param filename of the playlist file
	 * 
	 * @return the new Intent
	 */
	static Intent createLoadIntent( Context context, String filename ) {
		Intent intent = new Intent( 
			ACTION_LOAD, null, context, Audioplayer_1595036995_bc99dfbf8c_PlaylistManager.class  );
		intent.putExtra( Audioplayer_1595036995_bc99dfbf8c_PlaylistManager.EXTRA_FILENAME, filename );
		// A max age of 0 turns off the staleness check, so a file of any age loads.
		intent.putExtra( Audioplayer_1595036995_bc99dfbf8c_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L );
		return intent;
	}

	/**
	 * Broadcasts that a playlist was saved.
	 * 
	 * @param filename
	 */
	private void broadcastSaved( String filename ) {
		Intent responseIntent = new Intent();
		responseIntent.setAction( BROADCAST_PLAYLIST_SAVED );
		responseIntent.addCategory( Intent.CATEGORY_DEFAULT );
		responseIntent.putExtra( EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast( responseIntent );
	}

	/**
	 * Broadcasts a playlist error with the current status.
	 * 
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError( String filename, String playlistId ) {
		Intent responseIntent = new Intent();
		responseIntent.setAction( BROADCAST_ERROR );
		responseIntent.addCategory( Intent.CATEGORY_DEFAULT );
		// Reports the status at the time of the call, so setStatus must run before broadcastError
		// for the status to be right.
		responseIntent.putExtra( EXTRA_STATUS, status.name() );

		if ( filename != null ) {
			responseIntent.putExtra( EXTRA_FILENAME, filename );
		}
		if ( playlistId != null ) {
			responseIntent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}
		broadcastManager.sendBroadcast( responseIntent );
	}

	/**
	 * @return the prefix of this service's actions
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Sets the most recently loaded playlist 
	 */
	static void setCurrentPlaylist( Playlist playlist ) {
		currentPlaylist = playlist;
	}

	/**
	 * @return the most recently loaded playlist 
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

}
