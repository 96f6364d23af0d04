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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1595039082_536b4bfc64_PlaylistManager extends IntentService {

	/* *****************************
	 * Intent actions
	 * *****************************/

	// Actions that can be sent via intents to the service.
	public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    // Actions sent from the service in response to these commands.
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

	/* *****************************
	 * Intent extra data keys
	 * *****************************/

	// Keys for extra data in Intents.
    public static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
	
    public static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /* *****************************
     * Internal 
     * *****************************/
		
    private static Playlist currentPlaylist;
    
	/**
	 * Any max age of zero or less disables the age check.
	 */
	public static final long LOAD_FOREVER = 0;

    // Default: load a playlist if it's <= 1 day old.
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;
	
	private LocalBroadcastManager localBroadcaster;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	// Playlist file loader and audio expander.
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistExpander expander;
	
	// Setter and getter for the current playlist.
	static void setCurrentPlaylist(Playlist playlist) {	
		Audioplayer_1595039082_536b4bfc64_PlaylistManager.currentPlaylist = playlist;
	}
	static Playlist getCurrentPlaylist() {	
		return Audioplayer_1595039082_536b4bfc64_PlaylistManager.currentPlaylist;
	}
	
	/**
	 * Sets the name used for the worker thread of this intent service.
	 */
	public Audioplayer_1595039082_536b4bfc64_PlaylistManager() {
		super("Audioplayer_1595039082_536b4bfc64_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A cancelled save is never interrupted here: a loader that is saving keeps running while
		// status is SAVING.
		if (status != PlaylistStatus.SAVING) {
			// TODO: What if loader was saving during destroy and we reach here? Will it signal inop?
			if (loader != null) {
				if (loader.isLoading() || loader.isWaiting()) {
					loader.loaderState = Playlist.PlaylistFile.LoaderState.INOP;
				}
			}
		}
		
		// Any expansion that is still running or waiting is stopped so it does not outlive the
		// service.
		if (expander != null) {
			if (expander.isRunning() || expander.isWaiting()) {
				expander.stop();
			}
		}

		super.onDestroy();
	}
	
    /**
     * This runs on the main thread before the intent is queued, so a cancel takes effect while an
     * earlier command is still being handled on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel the playlist load or expansion.
        if ( (intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            // Set a flag that can be checked by the running intent service.
            cancelled = true;
            // Allow long-running component tasks to recognize that a cancel has been requested.
            if (loader != null && status != PlaylistStatus.SAVING) {
                loader.loaderState = Playlist.PlaylistFile.LoaderState.INOP;
            }
            if (expander != null) {
                expander.stop();
            }
            // The cancel intent is still passed to super and queued, but onHandleIntent ignores
            // it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
	 * Handles a single incoming intent (command). Commands are queued by
	 * an IntentService, so onHandleIntent processes them one at a time.
	 * In particular, ACTION_CANCEL has no effect here; it's handled earlier.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = 	intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
								DEFAULT_MAX_AGE_MILLISECS);
				Playlist playlist = null;
				// A missing or empty filename is reported as ERROR_LOADING without ever creating a
				// loader.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Handle possible cancel request while loading.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							broadcastPlaylistLoaded(playlist, filename);
						} else {
							broadcastPlaylistNotLoaded(filename);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist original = // Playlist to expand.
					Audioplayer_1595039082_536b4bfc64_PlaylistManager.currentPlaylist;
				Playlist expanded = null; // Expanded version of playlist.
				String filename = null;
				// File that expanded playlist will be saved to.
				String playlistId = null;
				boolean saveAfterExpanding = false;
				if (original != null) {
					playlistId = original.id;
					
					// A missing resource id extra defaults to 0, and getStringArray is called with
					// that value unchanged.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                            0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                            0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// TODO: Make this an enum so we can always save? Dump to cache directory?
					// and always restore from there...
					if (!("".equals(filename))) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
						return;
					} else {
						final Resources resources = getResources();
						if (resources != null) {
							//TODO: Check that resources are valid file ids???
							expander = new Playlist.PlaylistExpander(original.id,
									original.title);
							if (expander != null) {
								final String[] files = resources
										.getStringArray(filesResId);
								final String[] titles = resources
										.getStringArray(titlesResId);
								final String[] descriptions = resources
										.getStringArray(descriptionsResId);
								final String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								
								// Copy metadata from the original playlist.
								expander.description = original.description;
								expander.author = original.author;
								expander.artworkUrl = original.artworkUrl;
								expander.category = original.category;
								expanded = expander
										.expand(files, titles, descriptions, trackTypes).toPlaylist();
							}
						}
					}
				}
				// A cancelled expander is reported as a cancel even when the expansion produced a
				// playlist.
				if ((original != null) && (expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expanded);
					broadcastPlaylistExpanded(expanded);
					if (saveAfterExpanding) {
						// Saving runs after the expanded broadcast, so listeners may see EXPANDED
						// before SAVED or ERROR_SAVING.
						savePlaylist(expanded, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// This saves whatever playlist is current; if it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(
						Audioplayer_1595039082_536b4bfc64_PlaylistManager.currentPlaylist,
						filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand, which sets a cancel flag
				// before any queued commands get processed.
			}
		}
	}
	
	/**
	 * Loads an existing playlist.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		loader = new Playlist.PlaylistFile();
		Playlist loaded = null;
		if (loader != null) {
			try {
				// The time is read before loading, so a slow load does not add to the measured
				// age.
				long now = System.currentTimeMillis();
				// A cancelled load leaves the status at LOADING and returns null; a failed one
				// sets ERROR_LOADING.
				loader.load(this, filename);
				if (!(loader.isCancelled() || loader.isFailed())) {
					long ageMillisecs = now - loader.savedTimeMillis;
					// A maxAge of zero or less (LOAD_FOREVER) accepts any age. A negative age,
					// meaning a save time in the future, counts as stale. For example, with the
					// default 86400000 ms, a file saved 90000000 ms ago is STALE.
					if ((maxAgeMillisecs <= LOAD_FOREVER) ||
						(ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
						loaded = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// Store the loaded playlist in the player.
						AudioService.onPlaylistLoaded(loaded);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				// TODO: Have an error broadcast with detailed message info.
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loaded;
	}
	
	/**
	 * Saves a playlist to the given file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if ( playlist != null
			&& filename != null && !("".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// The same loader field is reused for saving, so a cancel or onDestroy acts on the
			// save in progress.
			loader = new Playlist.PlaylistFile(playlist);
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				saved = true;
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Any rejected argument or IOException ends as ERROR_SAVING together with an error
		// broadcast.
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Status is written to shared preferences on every change so other components can read it with
	 * readStatus, including after this service stops.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		persistStatus(
				Audioplayer_1595039082_536b4bfc64_PlaylistManager.STATUS_, status);
	}
	
	private final static String STATUS_ = "STATUS";
	
	private void persistStatus(String key, PlaylistStatus value) {
		// The preferences file name is the action prefix without its trailing dot. readStatus must
		// build the same name.
		SharedPreferences preferences = this
				.getSharedPreferences(
						Audioplayer_1595039082_536b4bfc64_PlaylistManager.getActionPrefix()
						.substring(0, Audioplayer_1595039082_536b4bfc64_PlaylistManager.getActionPrefix().lastIndexOf('.')),
						Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context
				.getSharedPreferences(
						Audioplayer_1595039082_536b4bfc64_PlaylistManager.getActionPrefix()
						.substring(0, Audioplayer_1595039082_536b4bfc64_PlaylistManager.getActionPrefix().lastIndexOf('.')),
						Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(Audioplayer_1595039082_536b4bfc64_PlaylistManager.STATUS_)) {
				// valueOf throws if the stored name no longer matches a PlaylistStatus constant.
				status = PlaylistStatus.valueOf(
					preferences.getString(
							Audioplayer_1595039082_536b4bfc64_PlaylistManager.STATUS_,
							PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * Checks whether or not a playlist is currently being expanded.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Checks whether or not a playlist is currently being loaded or 
	 * expanded.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Checks whether or not a playlist is currently being saved or 
	 * expanded.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1595039082_536b4bfc64_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Intents made here always load regardless of the playlist's age.
		intent.putExtra(Audioplayer_1595039082_536b4bfc64_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
				Audioplayer_1595039082_536b4bfc64_PlaylistManager.LOAD_FOREVER);	
		return intent;
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Broadcasting a loaded playlist also makes it the current playlist, so listeners can
			// fetch it with getCurrentPlaylist.
			Audioplayer_1595039082_536b4bfc64_PlaylistManager.currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcaster.sendBroadcast(intent);
		}
	}
	
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent here is whatever loadPlaylist last set, such as NOT_FOUND, STALE or
        // ERROR_LOADING.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcaster.sendBroadcast(intent);
    }
    
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcaster.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Broadcasting an expanded playlist also replaces the current playlist with the
			// expanded one.
			Audioplayer_1595039082_536b4bfc64_PlaylistManager.currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcaster.sendBroadcast(intent);
		}
	}
	
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcaster.sendBroadcast(intent);
    }
	
	/**
	 * All action strings and the preferences file name are derived from this prefix, so changing
	 * it changes both.
	 */
	public static String getActionPrefix() {
		return "com.IXVIVAN.Audioplayer_1595039082_536b4bfc64.PlaylistManager.";
	}
}
