/*
 * Loads, expands and saves playlists on the IntentService worker thread, one intent at a time, and
 * reports each outcome as a local broadcast. onHandleIntent dispatches LOAD, EXPAND and SAVE. LOAD
 * reads a file through a Playlist.PlaylistFile; EXPAND builds a new playlist from four
 * string-array resources through a Playlist.PlaylistExpander; SAVE writes the current playlist.
 * The static currentPlaylist is replaced by a successful load or expansion and read by EXPAND and
 * SAVE, so a LOAD or setCurrentPlaylist must come first. Each status change also goes to private
 * shared preferences, where getStatus reads it, and CANCEL is acted on in onStartCommand on the
 * main thread.
 */
package com.IXVIVAN;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595037909_513c8758cf_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives each service instance between intents and is shared with other
	 * classes through the accessors below.
	 */
	private static Playlist currentPlaylist;

	/**
	 * The volatile fields are written on the worker thread and read by onStartCommand and
	 * onDestroy on the main thread; status mirrors the last setStatus call and is checked there so
	 * a write in progress is not cancelled.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent; LOAD and EXPAND check it after their work to choose the
	 * cancelled outcome.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistExpander expander;
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	public Audioplayer_1595037909_513c8758cf_PlaylistManager() {
		super("Audioplayer_1595037909_513c8758cf_PlaylistManager");
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1595037909_513c8758cf_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Created here because every broadcast method below uses it; broadcasts stay inside this
		// app's process.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// A read is marked cancelled, but a write is left running while status is SAVING.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
			loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
		if (expander != null && (expander.isPreparing() || expander.isExpanding()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// This runs on the main thread while onHandleIntent may still be busy, so CANCEL takes
		// effect at once instead of waiting in the queue.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (loader != null && status != PlaylistStatus.SAVING)
					loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}

		// The CANCEL intent is still passed on and queued, reaching onHandleIntent later as a
		// no-op.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			String action = intent.getAction();

			if ("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
				// Defaults to one day (24 × 60 × 60 × 1000 = 86400000 ms) when the extra is
				// absent; loadIntent sends 0, which turns the age check off.
				long maxAgeMilliSecs = intent.getLongExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				Playlist playlist = null;
				// A null or empty filename fails before any loader is created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked before the null result, so a cancelled read reports
					// CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
					if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						Intent resp = new Intent();
						resp.setAction("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						resp.addCategory(Intent.CATEGORY_DEFAULT);
						resp.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
						resp.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
						broadcaster.sendBroadcast(resp);
					} else if (playlist != null) {
						Intent resp = new Intent();
						resp.setAction("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager.broadcast.PLAYLIST_LOADED");
						resp.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1595037909_513c8758cf_PlaylistManager.currentPlaylist = playlist;
						resp.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
						resp.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcaster.sendBroadcast(resp);
					}
				}
			} else if ("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a snapshot of the shared playlist so the rest of this run uses one value.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				Playlist expandedPlaylist = null;
				String basePlaylistId = playlist.id;
				// Each extra must name a string-array resource; 0 is the value when an extra is
				// absent.
				int filesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
				// Saving needs the flag and a non-empty filename; a null filename passes this
				// test, and savePlaylist then rejects it with ERROR_SAVING.
				boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) ? true
						: false;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else {
					if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Kept in a field so CANCEL and onDestroy can call cancel() while
							// addTracks runs; the four arrays go in as parallel lists and the base
							// playlist's metadata is copied over.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expander.description = playlist.description;
							expander.author = playlist.author;
							expander.artworkUrl = playlist.artworkUrl;
							expander.category = playlist.category; 
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// A cancel during building is reported ahead of a null result.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylistId);
				} else if (expandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, basePlaylistId);
				} else {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told before currentPlaylist is replaced and before the
					// broadcast goes out.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent resp = new Intent();
						resp.setAction("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						resp.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1595037909_513c8758cf_PlaylistManager.currentPlaylist = expandedPlaylist;
						resp.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
						broadcaster.sendBroadcast(resp);
					}
					// Saving runs after the EXPANDED broadcast, and its outcome is broadcast
					// separately as saved or error.
					if (save) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
			} else if ("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if ("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when the read succeeds, is not cancelled and is fresh enough;
	 * otherwise it returns null with status holding the reason.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistFile();
		try {
			// The time is taken before reading. Example: a maximum age of 86400000 ms and a
			// timestamp 90000000 ms old give age > max, so STALE.
			long currentTimeMilliSecs = System.currentTimeMillis();
			loader.read(this, filename);
			// A cancelled read that has not failed leaves status at LOADING and returns null; the
			// caller then reports the cancel.
			if (!loader.isCancelled() && !loader.hasFailed()) {
				long ageMillisecs = currentTimeMilliSecs - loader.timestamp;
				// A maximum age of 0 or less skips the check; a negative age, meaning a future
				// timestamp, counts as stale.
				if (maxAgeMilliSecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMilliSecs)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			} else if (loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			// Caught before its superclass IOException, so a missing file gives NOT_FOUND rather
			// than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		// A null playlist or a null or empty filename skips the write and ends in ERROR_SAVING
		// below.
		if (playlist == null || filename == null || "".equals(filename))
			;
		else {
			setStatus(PlaylistStatus.SAVING);
			// Replacing loader here means onDestroy and CANCEL see the writer, and both leave it
			// running while the status is SAVING.
			loader = new Playlist.PlaylistFile(playlist);
			try {
				loader.write(this, filename);
				// Set only once write returns without throwing.
				saved = true;
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the in-memory field and the stored preference in step; the static queries read only
	 * the preference.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	private void putStatus(String key, PlaylistStatus status) {

		SharedPreferences prefs = getSharedPreferences("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so a getStatus call made after
				// setStatus returns sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException
	 * for a name that is not a PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager",
				MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * A maximum age of 0 makes the loaded file accepted whatever its timestamp.
	 */
	static Intent loadIntent(Context context, String filename) {
		Intent intent = new Intent("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager.action.LOAD", null, context,
				Audioplayer_1595037909_513c8758cf_PlaylistManager.class);
		intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(broadcast);
	}

	/**
	 * Sends the current status field, so callers set the status first; filename and playlist id
	 * are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcaster.sendBroadcast(broadcast);
	}

	/**
	 * Common prefix of the action strings and the preferences file name used above.
	 */
	public static String getPrefix() {
		return "com.IXVIVAN.Audioplayer_1595037909_513c8758cf.PlaylistManager.";
	}
}
