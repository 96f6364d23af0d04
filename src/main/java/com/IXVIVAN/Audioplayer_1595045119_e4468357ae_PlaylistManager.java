/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. Each step sets a status that is held in a volatile
 * field and also written to private shared preferences, so other components can poll it through
 * the static query helpers. A successful load or expansion becomes the static current playlist,
 * which later expand and save requests read, so those two depend on an earlier successful load or
 * expansion. Cancel requests are caught in onStartCommand on the main thread. There they flag the
 * running job and cancel its file operation or expander, but a save in progress is left to finish.
 */
package com.IXVIVAN;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.IXVIVAN.Playlist.PlaylistExpander;
import com.IXVIVAN.Playlist.PlaylistFile;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595045119_e4468357ae_PlaylistManager extends IntentService {


	// =================================================================================================================
	// ===== STATIC VARIABLES
	// =================================================================================================================

	private static Playlist currentPlaylist;


	/**
	 * Replaces the playlist shared by every caller in the process; onHandleIntent sets it after a
	 * successful load or expansion, and expand and save requests read it back.
	 */
	static void setCurrentPlaylist( Playlist aCurrentPlaylist ) {
		currentPlaylist = aCurrentPlaylist;
	}


	/**
	 * Returns null until setCurrentPlaylist has been called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	// =================================================================================================================
	// ===== INSTANCE VARIABLES
	// =================================================================================================================

	private LocalBroadcastManager broadcaster;

	/**
	 * Written by the worker thread and read on the main thread by onStartCommand and onDestroy,
	 * hence volatile; both check it for SAVING so a running save is not cancelled.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The file of the latest load or save, replaced on each call so a cancel only reaches the
	 * current operation.
	 */
	private volatile PlaylistFile file;
	/**
	 * Replaced by a new expander for each expand request; null until the first one.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and never cleared here, so a later load or expand handled by this
	 * same instance is also reported as cancelled.
	 */
	private volatile boolean cancelled;


	// =================================================================================================================
	// ===== LIFECYCLE METHODS =========================================================================================
	// =================================================================================================================

	public Audioplayer_1595045119_e4468357ae_PlaylistManager() {
		// The string names the worker thread that IntentService creates.
		super( "Audioplayer_1595045119_e4468357ae_PlaylistManager" );
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because it needs the service context, which is attached by the time
		// onCreate runs.
		broadcaster = LocalBroadcastManager.getInstance( this );
	}


	@Override
	public void onDestroy() {
		// Do not cancel the file operation while a playlist is being saved.
		if ( status != PlaylistStatus.SAVING && file != null ) {
			// Only a file still loading or saving is switched to CANCELLED; a finished file keeps
			// its state.
			if ( file.isLoading() || file.isSaving() ) {
				file.state = PlaylistFile.LoaderState.CANCELLED;
			}
		}

		// Stops an expansion that is running or has not started yet.
		if ( expander != null && ( expander.isRunning() || expander.isPending() ) ) {
			expander.cancel();
		}

		super.onDestroy();
	}


	/**
	 * New intents will be handed off to onHandleIntent().  Here, we need to worry
	 * about CANCEL only.  All other actions will be handled by onHandleIntent().
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// Runs on the main thread for each startService call, before the intent is queued for the
		// worker, so a CANCEL reaches a job already running in onHandleIntent.
		if ( intent != null ) {
			final String action = intent.getAction();

			if ( ACTION_CANCEL.equals( action ) ) {
				cancelled = true;

				// A save in progress is left alone, as in onDestroy, so a cancel does not
				// interrupt writing a playlist file.
				if ( file != null && status != PlaylistStatus.SAVING ) {
					file.state = PlaylistFile.LoaderState.CANCELLED;
				}

				if ( expander != null ) {
					expander.cancel();
				}

				// The CANCEL intent is still passed to super and queued, but onHandleIntent
				// matches no branch for it.
				stopSelf();
			}
		}

		return super.onStartCommand( intent, flags, startId );
	}


	// =================================================================================================================
	// ===== IntentService callback method for the BACKGROUND thread
	// =================================================================================================================

	/**
	 * Handles the LOAD, EXPAND and SAVE actions on the worker thread and broadcasts the outcome.
	 */
	@Override
	protected void onHandleIntent( Intent intent ) {
		if ( intent == null ) {
			return;
		}

		final String action = intent.getAction();

		if ( ACTION_LOAD_PLAYLIST.equals( action ) ) {
			// LOADING is persisted first, so isLoadingOrExpanding reports true for the whole load.
			setStatus( PlaylistStatus.LOADING );

			final String audioFilename = intent.getStringExtra( EXTRA_FILENAME );
			// Without the extra the 24-hour default applies; createLoadIntent passes 0, which
			// turns the age check in loadPlaylist off.
			final long maxAgeMillisecs = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, MAX_PLAYLIST_AGE_MILLISECS );

			// A missing or empty name fails at once; broadcastError omits the filename extra only
			// when it is null.
			if ( audioFilename == null || "".equals( audioFilename ) ) {
				setStatus( PlaylistStatus.ERROR_LOADING );
				broadcastError( audioFilename, null );

				return;
			}

			final Playlist p = loadPlaylist( audioFilename, maxAgeMillisecs );

			// Checked after loading returns, because a cancel can arrive from the main thread
			// while the file is read; any of the three flags turns the result into a
			// cancelled-load error even if a playlist was read.
			if ( cancelled || ( file != null && file.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {
				setStatus( PlaylistStatus.CANCELLED_LOADING );
				broadcastError( audioFilename, null );

				return;
			}

			// A null result without cancellation is sent as NOT_LOADED with the status
			// loadPlaylist left, such as NOT_FOUND, STALE or ERROR_LOADING, so receivers can tell
			// the cases apart.
			if ( p == null ) {
				final Intent bIntent = new Intent();
				bIntent.setAction( ACTION_PLAYLIST_NOT_LOADED );
				bIntent.addCategory( Intent.CATEGORY_DEFAULT );
				bIntent.putExtra( EXTRA_STATUS, status.name() );
				bIntent.putExtra( EXTRA_FILENAME, audioFilename );
				broadcaster.sendBroadcast( bIntent );

				return;
			}

			final Intent bIntent = new Intent();
			bIntent.setAction( ACTION_PLAYLIST_LOADED );
			bIntent.addCategory( Intent.CATEGORY_DEFAULT );
			// The static playlist is replaced before the broadcast is sent, so a receiver of
			// PLAYLIST_LOADED can already read it.
			setCurrentPlaylist( p );
			bIntent.putExtra( EXTRA_FILENAME, audioFilename );
			bIntent.putExtra( EXTRA_PLAYLIST_ID, p.id );
			broadcaster.sendBroadcast( bIntent );
		} else if ( ACTION_EXPAND_PLAYLIST.equals( action )	) {
			setStatus( PlaylistStatus.EXPANDING );

			// Read once into a local, so the whole request works on the playlist that was current
			// when it started.
			final Playlist pl = currentPlaylist;

			if ( pl == null ) {
				setStatus( PlaylistStatus.ERROR_EXPANDING );
				broadcastError( null, null );

				return;
			}

			// Kept apart from p so error broadcasts after expansion still name the source
			// playlist.
			final String urlPlaylistId = pl.id;

			// String array resource ids that describe the tracks to expand
			final int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
			// Each resource id defaults to 0 when its extra is absent.
			final int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
			final int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
			final int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
			final String audioFilename = intent.getStringExtra( EXTRA_FILENAME );
			// Saving afterwards needs the flag and a filename other than the empty string; a null
			// filename passes here and is then reported by savePlaylist as a save error.
			final boolean save = !"".equals( audioFilename ) && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
			Playlist p = null;

			// A cancel that arrived before this request started stops it before any resources are
			// read.
			if ( cancelled ) {
				setStatus( PlaylistStatus.CANCELLED_EXPANDING );
				broadcastError( null, pl.id );

				return;
			} else {
				final Resources resources = getResources();

				if ( resources != null ) {
					// Stored in the field before use so onStartCommand and onDestroy can cancel it
					// while expand runs; the source playlist's location, version, format and
					// options are copied onto it below.
					expander = new PlaylistExpander( pl.id, pl.name );

					final String[] files = resources.getStringArray( filesResId );
					final String[] titles = resources.getStringArray( titlesResId );
					final String[] descriptions = resources.getStringArray( descriptionsResId );
					final String[] trackTypes = resources.getStringArray( trackTypesResId );
					final PlaylistExpander pe = expander;
					pe.location = pl.location;
					pe.version = pl.version;
					pe.format = pl.format;
					pe.options = pl.options;
					p = pe.expand( files, titles, descriptions, trackTypes ).getPlaylist();
				}
			}

			// Checked after expand returns, since a cancel from the main thread can only reach the
			// expander while it runs.
			if ( expander != null && expander.isCancelled() ) {
				setStatus( PlaylistStatus.CANCELLED_EXPANDING );
				broadcastError( null, urlPlaylistId );

				return;
			}

			// Also reached when getResources returned null, which leaves p unset.
			if ( p == null ) {
				setStatus( PlaylistStatus.ERROR_EXPANDING );
				broadcastError( null, urlPlaylistId );

				return;
			}

			setStatus( PlaylistStatus.EXPANDED );

			// The audio service is told before the broadcast and before any save.
			AudioService.onPlaylistExpanded( p );

			if ( p != null ) {
				final Intent bIntent = new Intent();
				bIntent.setAction( ACTION_PLAYLIST_EXPANDED );
				bIntent.addCategory( Intent.CATEGORY_DEFAULT );
				setCurrentPlaylist( p );
				bIntent.putExtra( EXTRA_PLAYLIST_ID, p.id );
				broadcaster.sendBroadcast( bIntent );
			}

			// The save runs on this same worker thread after the EXPANDED broadcast, so it
			// finishes before the next queued intent; its outcome arrives as a separate SAVED or
			// ERROR broadcast.
			if ( save ) {
				savePlaylist( p, audioFilename );
			}
		} else if ( ACTION_SAVE_PLAYLIST.equals( action ) )	{
			setStatus( PlaylistStatus.SAVING );
			// savePlaylist reports a save error when no playlist has been loaded or expanded yet.
			final Playlist pl = getCurrentPlaylist();
			final String audioFilename = intent.getStringExtra( EXTRA_FILENAME );
			savePlaylist( pl, audioFilename );
		}
	}


	/**
	 * Returns the parsed playlist or null and records the reason in the status: FRESH on success,
	 * else NOT_FOUND, ERROR_LOADING or STALE; a cancelled file returns null and leaves the status
	 * at LOADING.
	 */
	private Playlist loadPlaylist( String audioFilename, long maxAgeMillisecs ) {
		Playlist p = null;
		// Stored in the field before loading so a cancel on the main thread can mark this
		// instance.
		file = new PlaylistFile();


		try {
			// The clock is read before the file loads, so the time spent loading does not count
			// towards the playlist's age.
			final long now = System.currentTimeMillis();
			file.load( this, audioFilename );

			if ( file.isCancelled() || file.hasFailed() ) {
				if ( file.hasFailed() ) {
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
				return p;
			}

			// Example: a file saved 30 hours ago under the 24-hour default has an age of
			// 108,000,000 ms, above 86,400,000, so it is STALE; a negative age, a saved time in
			// the future, is treated as stale too.
			final long age = now - file.savedTime;

			// Ignore playlists older than the allowed age; a max age of zero or less disables the check.
			if ( maxAgeMillisecs > 0 && ( age < 0 || age > maxAgeMillisecs ) ) {
				setStatus( PlaylistStatus.STALE );

				return p;
			}

			p = file.getPlaylist( this );

			setStatus( PlaylistStatus.FRESH );
			// Called before onHandleIntent checks for cancellation, so the audio service receives
			// the playlist even from a load later reported as cancelled.
			AudioService.onPlaylistLoaded( p );
		} catch ( FileNotFoundException fnfe ) {
			setStatus( PlaylistStatus.NOT_FOUND );
		} catch ( IOException ioe ) {
			ioe.printStackTrace();
			setStatus( PlaylistStatus.ERROR_LOADING );
		}

		return p;
	}


	/**
	 * Writes pl to filename and broadcasts SAVED or ERROR; the file is kept in the field, but
	 * cancel and onDestroy leave it alone while the status is SAVING.
	 */
	private void savePlaylist( Playlist pl, String filename ) {
		if ( pl == null || filename == null || "".equals( filename ) ) {
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );

			return;
		}

		// Set again here because the expand path calls this method without the SAVING step done by
		// the save action.
		setStatus( PlaylistStatus.SAVING );
		file = new PlaylistFile( pl );

		try {
			file.save( this, filename );
			setStatus( PlaylistStatus.SAVED );
			broadcastSaved( filename );
		} catch ( IOException ioe ) {
			ioe.printStackTrace();
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( filename, null );

			return;
		}
	}


	// =================================================================================================================
	// ===== PRIVATE HELPER METHODS
	// =================================================================================================================

	private void setStatus( PlaylistStatus status ) {
		this.status = status;
		// commit writes synchronously on the worker thread, so the stored status is current before
		// the broadcast that follows it.
		saveStatus( PREF_STATUS, this.status );
	}


	private void saveStatus( String prefenceName, PlaylistStatus status ) {
		final SharedPreferences settings = getSharedPreferences( PREFS_NAME, MODE_PRIVATE );

		if ( settings != null ) {
			final SharedPreferences.Editor editor = settings.edit();

			if ( editor != null ) {
				editor.putString( prefenceName, status.name() );
				editor.commit();
			}
		}
	}


	private void broadcastSaved( String filename ) {
		final Intent bIntent = new Intent();
		bIntent.setAction( ACTION_PLAYLIST_SAVED );
		bIntent.addCategory( Intent.CATEGORY_DEFAULT );
		bIntent.putExtra( EXTRA_FILENAME, filename );
		broadcaster.sendBroadcast( bIntent );
	}


	/**
	 * The status extra carries the cause, so callers set the status before calling this.
	 */
	private void broadcastError( String filename, String playlistId ) {
		final Intent bIntent = new Intent();
		bIntent.setAction( ACTION_PLAYLIST_ERROR );
		bIntent.addCategory( Intent.CATEGORY_DEFAULT );
		bIntent.putExtra( EXTRA_STATUS, status.name() );

		if ( filename != null ) {
			bIntent.putExtra( EXTRA_FILENAME, filename );
		}

		if ( playlistId != null ) {
			bIntent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}

		broadcaster.sendBroadcast( bIntent );
	}


	// =================================================================================================================
	// ===== PUBLIC HELPER METHODS
	// =================================================================================================================

	static PlaylistStatus getStatus( ContextWrapper contextWrapper ) {
		// Reads the status setStatus last stored, which may come from a service instance that has
		// already stopped; UNKNOWN is returned when nothing has been stored.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences erpSettings = contextWrapper.getSharedPreferences( PREFS_NAME, MODE_PRIVATE );

		if ( erpSettings != null && erpSettings.contains( PREF_STATUS ) ) {
			status = PlaylistStatus.valueOf( erpSettings.getString( PREF_STATUS, PlaylistStatus.UNKNOWN.name() ) );
		}

		return status;
	}


	/**
	 * Like the two checks below, this relies only on the persisted status, so it reports the last
	 * state written, not whether a worker is alive.
	 */
	static boolean isExpanding( ContextWrapper context ) {
		final PlaylistStatus s = getStatus( context );

		return ( s == PlaylistStatus.EXPANDING );
	}


	static boolean isLoadingOrExpanding( ContextWrapper contextWrapper ) {
		final PlaylistStatus status = getStatus( contextWrapper );

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	static boolean isSavingOrExpanding( ContextWrapper contextWrapper ) {
		final PlaylistStatus status = getStatus( contextWrapper );

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	/**
	 * Builds an explicit intent for this service; passing it to startService queues the load.
	 */
	static Intent createLoadIntent( final Context context, final String audioFilename ) {
		// Create the intent
		final Intent startLoadingIntent = new Intent( ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1595045119_e4468357ae_PlaylistManager.class );

		startLoadingIntent.putExtra( EXTRA_FILENAME, audioFilename );
		// No age limit
		startLoadingIntent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L );

		return startLoadingIntent;
	}


	// =================================================================================================================
	// ===== CLASS PARAMETERS
	// =================================================================================================================

	// Default maximum age of a saved playlist: 24 hours
	private final static long MAX_PLAYLIST_AGE_MILLISECS = 24 * 60 * 60 * 1000;


	// =================================================================================================================
	// ===== STATIC MEMBERS
	// =================================================================================================================

	private static final String PREFS_NAME = "com.IXVIVAN.Audioplayer_1595045119_e4468357ae.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";


	/**
	 * Shared prefix for the action and broadcast names below; the extras use a separate fixed
	 * prefix.
	 */
	public static String getPrefix() {
		return "com.IXVIVAN.Audioplayer_1595045119_e4468357ae.PlaylistManager.";
	}


	/**
	 * Outgoing broadcast actions, each sent with CATEGORY_DEFAULT through the
	 * LocalBroadcastManager, so only receivers in this process get them.
	 */
	private static final String ACTION_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_ERROR = getPrefix() + "broadcast.ERROR";


	// Worker methods
	private static final String ACTION_LOAD_PLAYLIST = getPrefix() + "action.LOAD";
	/**
	 * Incoming request actions: CANCEL is handled in onStartCommand, the others in onHandleIntent.
	 */
	private static final String ACTION_EXPAND_PLAYLIST = getPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = getPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";


	// Extra
	private static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";
	/**
	 * Used both as a request extra and in the loaded, not-loaded, saved and error broadcasts.
	 */
	private static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

}
