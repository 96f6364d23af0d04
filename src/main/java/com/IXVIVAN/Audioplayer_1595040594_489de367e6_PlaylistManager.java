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
 The PlaylistManager Service runs in the background and does the actual
 work of loading, expanding, and saving playlists. The service stops itself when work has completed. The Playlist instance produced by the background
 operation is stored statically to be accessed by other classes.
 */
public class Audioplayer_1595040594_489de367e6_PlaylistManager extends IntentService {
	// status keys
	private final static String STATUS_ACTION = "STATUS";
	/**
	 * SharedPreferences file holding the last status, so other components can read it through
	 * readStatus even when no service instance exists.
	 */
	private final static String SETTINGS_FILE = "com.IXVIVAN.Audioplayer_1595040594_489de367e6.PlaylistManager";
	// intent action keys and extras
	private final static String ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595040594_489de367e6.PlaylistManager.";
	private final static String LOAD_ACTION = ACTION_PREFIX + "action.LOAD";
	private final static String EXPAND_ACTION = ACTION_PREFIX + "action.EXPAND";
	private final static String CANCEL_ACTION = ACTION_PREFIX + "action.CANCEL";
	private final static String SAVE_ACTION = ACTION_PREFIX + "action.SAVE";
	// extras
	/** ID of stream array resource */
	public static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
	/** ID of stream title array resource */
	public static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
	/** ID of stream description array resource */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/** ID of media type array resource */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/** File to load or save */
	public static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
	/** Maximum age of file desired in milliseconds */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/** ID of playlist loaded or currently in memory */
	public static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
	/** Extra to save playlist to a file after expanding it */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/** Name of the current PlaylistStatus */
	public static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";
	// broadcast intents produced by the PlaylistManager
	public static final String PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ERROR = ACTION_PREFIX + "broadcast.ERROR";
	public static String getActionPrefix() { return ACTION_PREFIX; }
	// statics
	/** retains last loaded or expanded instance of Playlist. */
	private static Playlist playlist;
	
	public Audioplayer_1595040594_489de367e6_PlaylistManager() {
		super("Audioplayer_1595040594_489de367e6_PlaylistManager");
	}
	
	/**
	saves a copy of the instance in a static variable
	 @param p -- playlist instance to save
	 */
	static void setPlaylist(Playlist p) { playlist = p; } 
	
	/**
	 * @return The currently active Playlist object, if any
	 */
	static Playlist getPlaylist() { return playlist; }
	
	// object variables
	private LocalBroadcastManager broadcaster;
	/**
	 * These three fields are written on the worker thread and read on the main thread by
	 * onStartCommand and onDestroy, hence volatile.
	 */
	private volatile Playlist.PlaylistFile store;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * the CANCEL_ACTION intent is used to set this variable.
	 */
	private volatile boolean cancelled;
	
	// cancels operations still running when the service is destroyed
	@Override
	public void onDestroy() {
		/* PlaylistStatus.SAVING is excluded from this check
		   so that a save in progress is allowed to complete
		 */
		if (this.status != PlaylistStatus.SAVING) {
			// Only a load or save in progress is marked cancelled; a finished store is left as it
			// is.
			if (store != null) {
				if (store.isLoading() || store.isSaving()) {
					store.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				}
			}
		}
		// The expander is cancelled even during SAVING, because saving after expanding runs on the
		// same worker thread.
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches work
		// already running in onHandleIntent instead of waiting behind it in the queue.
		if (intent != null) {
			final String action = intent.getAction();
			if (CANCEL_ACTION.equals(action)) {
				cancelled = true;
				if (store != null && status != PlaylistStatus.SAVING) {
					store.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// The cancel intent is still handed to super below and queued, but onHandleIntent
				// ignores its action.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the single worker thread, one intent at a time, so a load, an expand and a save
		// never overlap within one instance.
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING); // default to loading and set status upon failure
				final String f = intent.getStringExtra(EXTRA_FILENAME);
				// Default age limit is 86,400,000 ms, which is 24 hours; 0 or a negative value
				// turns the age check off.
				final long maxMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (f != null && !"".equals(f)) {
					final Playlist p = loadPlaylist(f, maxMilliSecs);
					// Cancellation is checked after loading, because the cancel flag can be set
					// from the main thread while loadPlaylist runs.
					if (cancelled || (store!=null && store.isCancelled()) || (expander!=null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(f, null);
						return;
					}
					if (p != null) {
						broadcastPlaylistLoadedOrExpanded(PLAYLIST_LOADED, p, f);
					} else {
						// status has already been set
						Intent result = new Intent();
						result.setAction(PLAYLIST_NOT_LOADED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						// The status name tells receivers why nothing was loaded, for example
						// STALE, NOT_FOUND or ERROR_LOADING.
						result.putExtra(EXTRA_STATUS, status.name());
						result.putExtra(EXTRA_FILENAME, f);
						broadcaster.sendBroadcast(result);					
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(f, null);
				}
			} else if (EXPAND_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist last stored statically, so a load must have
				// completed or setPlaylist must have been called first.
				Playlist p = playlist;
				Resources r = null;
				String id = null;;
				if (p != null) {
					id = p.id;
					// A missing resource id defaults to 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String f = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes this test; savePlaylist then rejects it and
					// reports ERROR_SAVING.
					final boolean saveRequested = !"".equals(f) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.id);
						return;
					} else if ((r = getResources()) != null) {
						expander = new Playlist.PlaylistExpander(p.id, p.name);
						// carry the settings of the current playlist over to the expanded one
						expander.properties = p.properties;
						expander.options = p.options;
						expander.attributes = p.attributes;
						expander.metadata = p.metadata;
						p = expander.expand(
								r.getStringArray(filesResId),
								r.getStringArray(titlesResId),
								r.getStringArray(descriptionsResId),
								r.getStringArray(trackTypesResId)
							).build();
					} else {
						p = null;
					}
					// Checked before the result, so a cancel during expand reports
					// CANCELLED_EXPANDING even if a playlist was built.
					if ((expander!=null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(p);
						broadcastPlaylistLoadedOrExpanded(PLAYLIST_EXPANDED, p, null);
						if (saveRequested) {
							savePlaylist(p, f);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (SAVE_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING); // default to saving and set status upon failure
				final String f = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is currently held statically; if it is null,
				// ERROR_SAVING is broadcast.
				final Playlist p = playlist;
				savePlaylist(p, f);
			}
		}
	}

	/**
	 * Returns null on cancel, failure, stale or missing file, with the status already set for
	 * every case except cancel.
	 */
	private Playlist loadPlaylist(final String f, final long maxMilliSecs) {
		Playlist p = null;
		store = new Playlist.PlaylistFile();
		try {
			final long now = System.currentTimeMillis();
			store.load(this, f);
			if (store.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			if (store.isCancelled() || store.hasFailed()) {
				return null;
			}
			// Age is measured from a time taken before loading, so the time spent loading does not
			// count toward it.
			final long age = now - store.timestamp;
			// A negative age means the file timestamp is in the future, and it is treated as stale
			// the same way an old file is.
			if (maxMilliSecs > 0 && (age < 0 || age > maxMilliSecs)) {
				setStatus(PlaylistStatus.STALE);
				return null; 
			}
			p = store.createPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(p);
		} catch (FileNotFoundException fnf) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return p;
	}
	
	/**
	 * A null playlist, or a null or empty filename, ends in ERROR_SAVING plus an error broadcast
	 * without touching any file.
	 */
	private void savePlaylist(final Playlist p, final String f) {
		if (p != null && (f != null) && !"".equals(f)) {
			setStatus(PlaylistStatus.SAVING);
			store = new Playlist.PlaylistFile(p);
			try {
				store.save(this, f);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(f);
				// Returning here skips the error reporting below, which is reached only when the
				// arguments are rejected or the save throws.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(f, null);
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(STATUS_ACTION, this.status);
	}
	
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences results = getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
		if (results != null) {
			SharedPreferences.Editor en = results.edit();
			if (en != null) {
				en.putString(key, status.name());
				// commit writes synchronously, so readStatus called from another component sees
				// the new value immediately.
				en.commit();
			}
		}
	}
	
	// static status accessor methods
	static PlaylistStatus readStatus(final ContextWrapper wrapper) {
		PlaylistStatus startingStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences results = wrapper.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
		if (results != null && results.contains(STATUS_ACTION)) {
			 // A stored name that no longer matches a PlaylistStatus constant makes valueOf throw
			 // IllegalArgumentException.
			 startingStatus = PlaylistStatus.valueOf(results.getString(STATUS_ACTION, PlaylistStatus.UNKNOWN.name()));
		} else {
			 return startingStatus;
		}
		return startingStatus;
	}
	
	static boolean isExpanding(final ContextWrapper wrapper) {
		return Audioplayer_1595040594_489de367e6_PlaylistManager.readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper wrapper) {
		final PlaylistStatus status = Audioplayer_1595040594_489de367e6_PlaylistManager.readStatus(wrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
		final PlaylistStatus status = Audioplayer_1595040594_489de367e6_PlaylistManager.readStatus(wrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static Intent createLoadIntent(final Context context, String filename) {
		final Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1595040594_489de367e6_PlaylistManager.class);
		intent.putExtra(Audioplayer_1595040594_489de367e6_PlaylistManager.EXTRA_FILENAME, filename);
		// A maximum age of 0 disables the staleness check in loadPlaylist.
		intent.putExtra(Audioplayer_1595040594_489de367e6_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L); // load regardless of age
		return intent;
	}
	
	private void broadcastPlaylistLoadedOrExpanded(String action, Playlist p, String filename) {
		final Intent result = new Intent();
		if (PLAYLIST_LOADED.equals(action) || PLAYLIST_EXPANDED.equals(action)) {
			result.setAction(action);
			result.addCategory(Intent.CATEGORY_DEFAULT);
			// Stores p as the static playlist before sending the broadcast, so receivers calling
			// getPlaylist get the new instance.
			playlist = p;
			if (filename != null) {
				result.putExtra(EXTRA_FILENAME, filename);
			}
			result.putExtra(EXTRA_PLAYLIST_ID, p.id);
			broadcaster.sendBroadcast(result);
		}		
	}

	private void broadcastSaved(final String f) {
		final Intent result = new Intent();
		result.setAction(PLAYLIST_SAVED);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, f);
		broadcaster.sendBroadcast(result);	
	}

	private void broadcastError(final String filename, final String playlistId) {
		final Intent result = new Intent();
		result.setAction(ERROR);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status is always sent, so receivers can tell cancellation apart from the
		// different kinds of failure.
		result.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			result.putExtra(EXTRA_FILENAME, filename);		
		}
		if (playlistId != null) {
			result.putExtra(EXTRA_PLAYLIST_ID, playlistId);		
		}
		broadcaster.sendBroadcast(result);
	}
}
