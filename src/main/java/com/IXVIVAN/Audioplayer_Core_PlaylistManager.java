/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A LOAD reads a file through
 * Playlist.PlaylistFile, rejects it when it is older than the requested maximum age, and stores
 * the result in the static currentPlaylist. An EXPAND turns that index-based playlist into a full
 * one using four string-array resources, replaces currentPlaylist and can save it, so a LOAD or
 * setPlaylist must come first. A SAVE writes currentPlaylist to a file. Each status change is held
 * in the volatile status field and also committed to private shared preferences, which readStatus
 * and the static is-helpers query. A CANCEL is caught in onStartCommand on the main thread, so it
 * can reach a request that is already running.
 */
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
 * a service on a separate handler thread. Also handles the translations
 * between the saved, index-based playlist and the expanded {@link Playlist}
 * that is kept in memory.
 */
public class Audioplayer_Core_PlaylistManager
		extends
			IntentService {
	// The currently loaded playlist.
	private static Playlist currentPlaylist;
	// Playlist loading status.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	// Loads and saves playlist files.
	private volatile Playlist.PlaylistFile playlistStore;
	// Expands an index-based playlist.
	private volatile Playlist.PlaylistExpander expander;
	// Sends local broadcasts.
	private LocalBroadcastManager broadcastManager;
	// Set to true when a CANCEL intent is received.
	private volatile boolean cancelled;
	/**
	 * Every action and broadcast name is this prefix plus a suffix; with its trailing dot removed
	 * it also names the shared-preferences file that holds the status.
	 */
	private final static String actionPrefix = "com.IXVIVAN.Audioplayer_1595038048_be670e0239.PlaylistManager.";

	public Audioplayer_Core_PlaylistManager() {
		// IntentService uses this string as the name of its worker thread.
		super("Audioplayer_1595038048_be670e0239_PlaylistManager");
	}

	/**
	 * The field is static, so a playlist set here outlives this service instance, which the
	 * IntentService stops once its queue is empty.
	 */
	static void setPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	};

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Audioplayer_Core_PlaylistManager svc = this;
		// Local broadcasts are delivered only within this app's process.
		broadcastManager = LocalBroadcastManager.getInstance(svc);
	}

	/**
	 * Perform any necessary cleanup.
	 */
	@Override
	public void onDestroy() {
		// Cancel the file operation unless a save is in progress.
		if (status != PlaylistStatus.SAVING && playlistStore != null) {
			if (playlistStore.isPending() || playlistStore.isRunning()) {
				playlistStore.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
			}
		}
		// Unlike the file store above, the expander is cancelled whatever the status is.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Audioplayer_Core_PlaylistManager svc = this;
		// CANCEL is handled here, on the main thread, because in onHandleIntent it would wait in
		// the queue behind the very request it is meant to stop.
		if (intent != null) {
			String action = intent.getAction();
			// Cancelling a load/save operation does not send a status
			// broadcast.
			if (actionPrefix.concat("CANCEL").equals(action)) {
				// The flag is never cleared, so later LOAD and EXPAND requests handled by this
				// instance also end as cancelled; SAVE does not check it.
				cancelled = true;
				if (playlistStore != null && status != PlaylistStatus.SAVING) {
					playlistStore.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				svc.stopSelf();
			}
		}

		// Every intent, CANCEL included, is still queued for onHandleIntent, which has no CANCEL
		// branch and so ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Audioplayer_Core_PlaylistManager svc = this;
		Resources resources = null;
		if (intent != null) {
			final String action = intent.getAction();
			if (actionPrefix.concat("LOAD").equals(action)) {
				Playlist playlist = null;
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, one day; createLoadIntent always passes
				// 0, which turns the age check in loadPlaylist off.
				long maxAgeMillis = intent.getLongExtra(
						"com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				// A missing or empty filename fails before any file access; a null name is left
				// out of the error broadcast.
				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after loading because the flag can be set from the
					// main thread while loadPlaylist runs, and it wins even over a returned
					// playlist; a cancelled expander left from an earlier EXPAND also counts.
					if (cancelled
							|| (playlistStore != null && playlistStore
									.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						Intent bcastIntent = new Intent();
						bcastIntent
								.setAction(actionPrefix
										.concat("broadcast.PLAYLIST_NOT_LOADED"));
						bcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						bcastIntent
								.putExtra(
										"com.IXVIVAN.PlaylistManager.extra.STATUS",
										status.name());
						bcastIntent.putExtra(
								"com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
						broadcastManager.sendBroadcast(bcastIntent);
					} else if (playlist != null) {
						Intent bcastIntent = new Intent();
						bcastIntent
								.setAction(actionPrefix
										.concat("broadcast.PLAYLIST_LOADED"));
						bcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced before the broadcast goes out, so receivers
						// calling getPlaylist() see the new playlist.
						currentPlaylist = playlist;
						bcastIntent
								.putExtra(
										"com.IXVIVAN.PlaylistManager.extra.FILENAME",
										filename);
						bcastIntent.putExtra(
								"com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist
										.playlistId);
						broadcastManager.sendBroadcast(bcastIntent);
					}
				}
			} else if (actionPrefix.concat("EXPAND")
					.equals(action)) {
				Playlist playlist = null;
				updateStatus(PlaylistStatus.EXPANDING);
				// With no current playlist the request fails at once, and the error broadcast
				// carries neither filename nor playlist id.
				final Playlist indexes = currentPlaylist;
				if (indexes == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				boolean savePlaylist = false;
				final String playlistId = indexes.playlistId;
				// The resource extras default to 0, which names no resource; getStringArray would
				// then throw Resources.NotFoundException.
				final int EXTRA_NOT_FOUND = 0;
				final int filesResId = intent
						.getIntExtra(
								"com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID",
								EXTRA_NOT_FOUND);
				final int titlesResId = intent
						.getIntExtra(
								"com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID",
								EXTRA_NOT_FOUND);
				final int descResId = intent
						.getIntExtra(
								"com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
								EXTRA_NOT_FOUND);
				final int typesResId = intent
						.getIntExtra(
								"com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID",
								EXTRA_NOT_FOUND);
				String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
				// A null filename passes this test, so SAVE_AFTER_EXPANDING is still read;
				// savePlaylist then rejects the null name and reports ERROR_SAVING.
				if (!"".equals(filename)) {
					savePlaylist = intent
							.getBooleanExtra(
									"com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);
				}
				// A CANCEL received before the work starts ends the request with the id of the
				// playlist that was to be expanded.
				if (cancelled) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else {
					resources = svc.getResources();
					if (resources != null) {
						// The new expander is kept in the field so onDestroy and CANCEL can reach
						// it while expand runs.
						expander = new Playlist.PlaylistExpander(
								indexes.playlistId,
								indexes.playlistVersion);
						if (expander != null) {
							final String[] localUrlIndexes = resources
									.getStringArray(filesResId);
							final String[] localTitleIndexes = resources
									.getStringArray(titlesResId);
							final String[] localDescIndexes = resources
									.getStringArray(descResId);
							final String[] localTypeIndexes = resources
									.getStringArray(typesResId);
							Playlist.PlaylistExpander currentExpander = expander;
							// The expanded playlist inherits the index playlist's base and cloud
							// URLs, settings and extras.
							currentExpander.baseUrl = indexes.baseUrl;
							currentExpander.cloudUrl = indexes.cloudUrl;
							currentExpander.settings = indexes.settings;
							currentExpander.extras = indexes.extras;
							// The arrays are passed in the order files, titles, descriptions,
							// track types.
							playlist = currentExpander.expand(localUrlIndexes,
									localTitleIndexes,
									localDescIndexes,
									localTypeIndexes).toPlaylist();
						}
					}
				}
				// A cancel that arrives during expand is only seen here, after it returns, and any
				// expanded playlist is then dropped.
				if (expander != null && expander.isCancelled()) {
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					updateStatus(PlaylistStatus.EXPANDED);
					// The index playlist is removed from AudioService; unlike a LOAD, the expanded
					// playlist is not added to it here.
					AudioService.removePlaylist(indexes);
					Intent bcastIntent = new Intent();
					bcastIntent
							.setAction(actionPrefix
									.concat("broadcast.PLAYLIST_EXPANDED"));
					bcastIntent
							.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					bcastIntent.putExtra(
							"com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist
									.playlistId);
					broadcastManager.sendBroadcast(bcastIntent);
					// Saving runs only after the EXPANDED broadcast, so receivers hear of the
					// expansion before the SAVED or ERROR broadcast.
					if (savePlaylist) {
						savePlaylist(playlist, filename);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (actionPrefix.concat("SAVE")
					.equals(action)) {
				// Setting SAVING first keeps a CANCEL arriving now from marking the store
				// cancelled; a null currentPlaylist ends in ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME"));
			}
		}
	}

	/**
	 * Load a playlist from a file.
	 * 
	 * @return The Playlist object, or null if it could not be loaded, is
	 *         stale, or loading was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// A new store is made per load and kept in the field so CANCEL and onDestroy can mark it
		// cancelled while load runs.
		playlistStore = new Playlist.PlaylistFile();
		try {
			// now is taken before load, so time spent loading does not add to the file's age.
			long now = System.currentTimeMillis();
			playlistStore.load(this, filename);
			boolean isLoaded = !(playlistStore.isCancelled() || playlistStore
					.hasFailed());
			if (isLoaded) {
				long age = now - playlistStore.lastModified;
				// Example: with maxAgeMillis 86400000 and lastModified 3600000 ms before now, age
				// is 3600000 and the playlist is FRESH; at 90000000 ms it is STALE. A negative
				// age, from a lastModified after now, is STALE unless maxAgeMillis is 0 or less,
				// which accepts any age.
				if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
					playlist = playlistStore.toPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
					// Only fresh loads are registered with AudioService; a later EXPAND removes
					// this index playlist again.
					AudioService.addPlaylist(playlist);
				} else {
					updateStatus(PlaylistStatus.STALE);
				}
			} else if (playlistStore.hasFailed()) {
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			updateStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * A null playlist, a null or empty name, or an IOException all fall through to ERROR_SAVING
	 * and an ERROR broadcast; only a completed save returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// Because status is already SAVING, CANCEL and onDestroy leave this store alone while
			// it writes.
			playlistStore = new Playlist.PlaylistFile(playlist);
			try {
				playlistStore.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Stores the status in memory and in the shared preferences.
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		status = newStatus;
		persistStatus("STATUS", newStatus);
	}

	private void persistStatus(String keyName, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				actionPrefix
						.substring(0, actionPrefix.length() - 1),
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(keyName, status.name());
				// commit() writes synchronously, so the new status is stored before the worker
				// thread goes on.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored; valueOf throws IllegalArgumentException if
	 * the stored string names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper appContext) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = appContext.getSharedPreferences(
				actionPrefix
						.substring(0, actionPrefix.length() - 1),
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				playlistStatus = PlaylistStatus.valueOf(prefs.getString(
						"STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}

	static boolean isExpanding(ContextWrapper appContext) {
		return readStatus(appContext) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper appContext) {
		PlaylistStatus playlistStatus = readStatus(appContext);
		return playlistStatus == PlaylistStatus.LOADING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper appContext) {
		PlaylistStatus playlistStatus = readStatus(appContext);
		return playlistStatus == PlaylistStatus.SAVING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Creates an intent for starting the PlaylistManager service with the
	 * LOAD action. A maximum age of zero disables the staleness check.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(actionPrefix.concat("LOAD"), null,
				context, Audioplayer_Core_PlaylistManager.class);
		intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra(
				"com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS",
				0L);
		return intent;
	}

	/**
	 * Broadcasts an <code>Intent</code> with
	 * <code>com.IXVIVAN.Audioplayer_1595038048_be670e0239.PlaylistManager.broadcast.PLAYLIST_SAVED</code>
	 */
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(actionPrefix
				.concat("broadcast.PLAYLIST_SAVED"));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Broadcasts an <code>Intent</code> with
	 * <code>com.IXVIVAN.Audioplayer_1595038048_be670e0239.PlaylistManager.broadcast.ERROR</code>
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(actionPrefix
				.concat("broadcast.ERROR"));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// STATUS tells receivers which failure or cancellation happened; filename and playlist id
		// are added only when known.
		intent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	public static String getActionPrefix() {
		return actionPrefix;
	}
}
