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
 * IntentService runs LOAD, EXPAND and SAVE requests one at a time on a worker thread, while CANCEL
 * is acted on at once in onStartCommand on the main thread.
 */
public class Audioplayer_1595044789_049c9d4499_PlaylistManager extends IntentService {
	public Audioplayer_1595044789_049c9d4499_PlaylistManager() {
		super("Audioplayer_1595044789_049c9d4499_PlaylistManager");

	}

	// Prefix of the action and broadcast names handled by this service, e.g.
	// "com.IXVIVAN.Audioplayer_1595044789_049c9d4499.PlaylistManager.action.LOAD".
	public static String getActionPrefix() {
		return "com.IXVIVAN.Audioplayer_1595044789_049c9d4499.PlaylistManager.";
	}

	// Store the active playlist.
	private static Playlist currentPlaylist;

	/**
	 * Static, so the playlist outlives this service instance and is shared with any caller in the
	 * process.
	 */
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	// Enable static methods to get the active playlist.
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// The PlaylistFile used for loading and saving.  Volatile because it is
	// also read from onStartCommand and onDestroy.
	private volatile Playlist.PlaylistFile store;

	// The PlaylistExpander.  Volatile because it is also read from
	// onStartCommand and onDestroy.
	private volatile Playlist.PlaylistExpander expander;

	// Set to true when a cancel request arrives.
	private volatile boolean cancelled;

	// The PlaylistManager's current status.  Declare volatile for
	// thread-safety.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// The LocalBroadcastManager to broadcast status messages to the Audioplayer.
	private LocalBroadcastManager broadcastManager;

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);

	}

	@Override
	public void onDestroy() {
		// Cancel playlist loading, unless a save is in progress.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isReading() || store.isWriting())) {
				store.state = Playlist.PlaylistFile.State.CANCELLED;
			}
		}
		// Cancel playlist expansion.
		if (expander != null && (expander.isLoading() || expander.isExpanding())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	// Called for stop requests.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the request is queued, so a cancel can reach a load
		// or expansion already running on the worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			// A cancel request stops any running load or expansion.
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				// The flag is never reset, so after a cancel, every later LOAD or EXPAND handled
				// by this same instance reports a cancellation.
				cancelled = true;
				if (store != null && status != PlaylistStatus.SAVING) {
					store.state = Playlist.PlaylistFile.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stop the PlaylistManager and leave the last loaded playlist.
				stopSelf();
			}
		}
		// Every intent, including CANCEL, is still queued; onHandleIntent ignores CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

	// Runs on the IntentService worker thread, one request at a time.
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
				// With no extra, the default age limit is one day: 1000 * 60 * 60 * 24 =
				// 86,400,000 ms.
				final long maxAge = intent.getLongExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000L * 60 * 60 * 24);

				// A null or empty filename skips loading and sends an ERROR broadcast, with status
				// ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					// Try to load the playlist.
					final Playlist loadedPL = loadPlaylist(filename, maxAge);

					// If the load was cancelled, report an error instead of
					// a load result.
					if (cancelled
						|| (store != null && store.isCancelled())
						|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}

					// Broadcast a result if the load completed or failed.
					if (loadedPL != null) {
						final Intent reply = new Intent();
						reply.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
						reply.addCategory(Intent.CATEGORY_DEFAULT);
						// The loaded playlist becomes current before the broadcast is sent, so
						// receivers that read getCurrentPlaylist see it.
						currentPlaylist = loadedPL;
						reply.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
						reply.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", loadedPL.id);
						broadcastManager.sendBroadcast(reply);
					} else {
						final Intent reply = new Intent();
						reply.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
						reply.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why nothing loaded: STALE, NOT_FOUND or
						// ERROR_LOADING, as set by loadPlaylist.
						reply.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
						reply.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
						broadcastManager.sendBroadcast(reply);
					}
				} else {
					// Error condition
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

				return;
			}
			if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist nextPlaylist;
				final Playlist loadedPlaylist;
				final String reqPLID;
				// EXPAND works on whatever LOAD or an earlier EXPAND left in currentPlaylist; with
				// none, it only sends an error.
				loadedPlaylist = currentPlaylist;
				if (loadedPlaylist != null) {
					// Indicate what request had expansion problems in case of
					// errors.
					reqPLID = loadedPlaylist.id;

					// Get the parameters passed in by the Audioplayer
					final int filesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					final String saveTo = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
					// shouldSave needs both a non-empty filename and the SAVE_AFTER_EXPANDING
					// flag; a null filename passes this test, but savePlaylist then rejects it.
					final boolean shouldSave = (!"".equals(saveTo)) && intent.getBooleanExtra("com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// If we've stopped expanding while getting the parameters,
					// don't even start the expansion.
					if (cancelled) {
						nextPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
						return;
					} else {
						// Create the PlaylistExpander and expand the playlist.
						if (loadedPlaylist == null) {
							nextPlaylist = null;
						} else {
							final Resources res = getResources();
							if (res == null) {
								nextPlaylist = null;
							} else {
								expander = new Playlist.PlaylistExpander(
										loadedPlaylist.id, // Playlist ID
										loadedPlaylist.creationDate); // Creation Date

								if (expander == null) {
									nextPlaylist = null;
								} else {
									final String[] files = res
											.getStringArray(filesResId);
									final String[] titles = res
											.getStringArray(titlesResId);
									final String[] descs = res
											.getStringArray(descsResId);
									final String[] trackTypes = res
											.getStringArray(trackTypesResId);

									// Set default properties values.
									expander.title = loadedPlaylist.title;
									expander.author = loadedPlaylist.author;
									expander.description = loadedPlaylist.description;
									expander.imageUrl = loadedPlaylist.imageUrl;

									// Load the PlaylistExpander and get the
									// newly-created playlist.
									nextPlaylist = expander.expand(files, titles,
											descs, trackTypes).toPlaylist();
								}
							}
						}
					}

					// If we've stopped the load, return without broadcasting
					// any result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, reqPLID);
						return;
					}

					// Broadcast a result if the playlist expansion completed or
					// failed.
					if (nextPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(nextPlaylist);

						// If the complete playlist is loaded, broadcast the ID.
						final Intent reply = new Intent();
						reply.setAction(getActionPrefix()
							+ "broadcast.PLAYLIST_EXPANDED");
						reply.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the current one before
						// PLAYLIST_EXPANDED is sent.
						currentPlaylist = nextPlaylist;
						reply.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", nextPlaylist.id);
						broadcastManager.sendBroadcast(reply);

						// Saving runs after the EXPANDED broadcast, so receivers get
						// PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
						if (shouldSave) {
							// Save the expanded playlist and broadcast the result.
							savePlaylist(nextPlaylist, saveTo);
						}
					} else {
						// Error condition - broadcast that the playlist failed.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, reqPLID);
					}
				} else {
					// Error condition - no current playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				return;
			}
			if ((getActionPrefix() + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Get the parameters passed in by the Audioplayer.
				final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
				// currentPlaylist may be null here; savePlaylist then reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
				return;
			}
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Load the requested playlist file FILENAME.  If maxAgeMillisecs is
	 * positive and the playlist is older than that, null is returned and the
	 * status is set to STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		store = new Playlist.PlaylistFile();

		// Load the playlist.
		try {
			// The time is taken before the read, so time spent reading does not count toward
			// the file's age.
			final long currentTime = System.currentTimeMillis();
			store.read(this, filename);
			if (!store.isCancelled() && !store.hasFailed()) {
				final long fileAgeMillisecs = currentTime - store.timestamp;
				// A negative age means the file's timestamp is in the future, which is also
				// treated as stale. Example: with a 1000 ms limit, ages of 1500 and -10 are
				// both stale.
				if (maxAgeMillisecs > 0
					&& (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					loadedPlaylist = store.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(loadedPlaylist);
				}
			} else if (store.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException fnfe) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return loadedPlaylist;
	}

	/**
	 * Save the playlist.  Broadcast PLAYLIST_SAVED with this playlist's
	 * filename if successful or ERROR on failure.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing store means onDestroy and CANCEL now see the writer; while status is
			// SAVING, neither cancels it.
			store = new Playlist.PlaylistFile(p);
			try {
				store.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		// Error condition
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Store the current status in the PlaylistManager object and in
	 * the permanent SharedPreferences store.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Every status change is also stored, so the static is... checks can read it from another
		// component without a running service.
		saveStatus("STATUS", status);
	}

	/**
	 * Save the key, PlaylistStatus pair to SharedPreferences.
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences sPrefs = getSharedPreferences("com.IXVIVAN.Audioplayer_1595044789_049c9d4499.PlaylistManager", MODE_PRIVATE);
		if (sPrefs != null) {
			// Get a handle for the stored shared preferences.
			final SharedPreferences.Editor editor = sPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the calling thread, so the stored status is
				// current when this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Read and return the saved PlaylistStatus value.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// If nothing was stored, the result is UNKNOWN; a stored name that is not a PlaylistStatus
		// constant makes valueOf throw.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences("com.IXVIVAN.Audioplayer_1595044789_049c9d4499.PlaylistManager", MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS")) {
			final String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusStr);
		}
		return status;
	}

	/**
	 * Return true if the PlaylistManager is currently expanding a playlist,
	 * false otherwise.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// This reads the stored status, which stays EXPANDING if the process died in the middle of
		// an expansion.
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Return true if the PlaylistManager is currently loading or expanding a
	 * playlist, false otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Return true if the PlaylistManager is currently saving or expanding a
	 * playlist, false otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Create an Intent to send to the PlaylistManager fully initialized to load
	 * the specified filename with max age of 0.
	 * @return the new Intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent i = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1595044789_049c9d4499_PlaylistManager.class);
		i.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
		i.putExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L); // Always force a reload
		return i;
	}

	/**
	 * Broadcast a status message that the specified playlist FILENAME
	 * completed saving successfully.
	 */
	private void broadcastSaved(String filename) {
		final Intent reply = new Intent();
		reply.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(reply);
	}

	/**
	 * Broadcast a status message that an error occurred loading,
	 * expanding, or saving the specified playlist FILENAME.
	 */
	private void broadcastError(String filename, String reqPLID) {
		final Intent reply = new Intent();
		reply.setAction(getActionPrefix() + "broadcast.ERROR");
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		// The STATUS extra is the field value at send time, so the error cause must be set by
		// setStatus before this call.
		reply.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			reply.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
		}
		if (reqPLID != null) {
			reply.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", reqPLID);
		}
		broadcastManager.sendBroadcast(reply);
	}
}
