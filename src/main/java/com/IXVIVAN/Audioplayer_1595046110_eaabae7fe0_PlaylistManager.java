/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A load reads a playlist file, rejects it as
 * stale when it is older than a maximum age, and otherwise makes it the shared static current
 * playlist. An expand builds a new playlist from the current one plus four string-array resources
 * and can then save it; a save writes the current playlist to a file. Every status change goes
 * into a volatile field and is also committed to private shared preferences, so other components
 * can poll it through the static readStatus helpers. Cancel requests skip the queue in
 * onStartCommand and flag whichever loader or expander is running.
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

/**
 * An {@link IntentService} subclass that loads, expands and saves playlists
 * on a separate handler thread.
 */
public class Audioplayer_1595046110_eaabae7fe0_PlaylistManager extends IntentService {
	// actions handled by this service
	private static final String ACTION_LOAD = Audioplayer_1595046110_eaabae7fe0_PlaylistManager.getActionPrefix() + "action.LOAD";
	private static final String ACTION_SAVE = Audioplayer_1595046110_eaabae7fe0_PlaylistManager.getActionPrefix() + "action.SAVE";
	private static final String ACTION_EXPAND = Audioplayer_1595046110_eaabae7fe0_PlaylistManager.getActionPrefix() + "action.EXPAND";
	private static final String ACTION_CANCEL = Audioplayer_1595046110_eaabae7fe0_PlaylistManager.getActionPrefix() + "action.CANCEL";

	private static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String ACTION_PLAYLIST_LOADED = Audioplayer_1595046110_eaabae7fe0_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = Audioplayer_1595046110_eaabae7fe0_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = Audioplayer_1595046110_eaabae7fe0_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = Audioplayer_1595046110_eaabae7fe0_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = Audioplayer_1595046110_eaabae7fe0_PlaylistManager.getActionPrefix() + "broadcast.ERROR";

	private static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";

	private static final String PREFS_NAME = "com.IXVIVAN.Audioplayer_1595046110_eaabae7fe0.PlaylistManager";

	/**
	 * Read by broadcastError and by the not-loaded broadcast, so it must be set before either is
	 * sent; volatile because onStartCommand and onDestroy read it on the main thread while the
	 * worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These hold the expander and file handler of the latest job so the main thread can cancel
	 * them; each load or save replaces loader, and each expand replaces expander.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistFile loader;
	/**
	 * Set only by a cancel request; the load path checks it after loading and the expand path
	 * checks it before building.
	 */
	private volatile boolean cancelled;
    /**
     * Static, so every instance shares it and other classes read it through getCurrentPlaylist;
     * load and expand replace it before broadcasting, so receivers that call getCurrentPlaylist
     * see the new playlist.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    public Audioplayer_1595046110_eaabae7fe0_PlaylistManager() {
        super("Audioplayer_1595046110_eaabae7fe0_PlaylistManager");
    }

	@Override
	public void onCreate() {
		super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is left alone while status is SAVING, so a save can finish. An expander that is
		// preparing or expanding is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving()))
				loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED; // cancel loader
		}
		if (expander != null && (expander.isPreparing() || expander.isExpanding()))
			expander.cancel(); // cancel expander

		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while the
	 * worker thread is still busy with an earlier job. The cancel intent still goes to super and
	 * later reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// handle our intent
		final String action = (intent != null) ? intent.getAction() : null;
		if (intent != null && ACTION_CANCEL.equals(action)) {
			cancelled = true;
			// cancel loader or expander
			if (loader != null && status != PlaylistStatus.SAVING)
				loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED; // cancel loader
			if (expander != null)
				expander.cancel(); // cancel expander
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOAD
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86,400,000 ms is one day. createLoadIntent always sends 0, which
				// turns off the age check in loadPlaylist.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist = this.loadPlaylist(filename, maxAge);
				// check whether loading or expanding was cancelled
				if ((cancelled ||
					 (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// otherwise broadcast the intent and the playlist loaded
				if (playlist != null) {
					final Intent i = new Intent();
					i.setAction(ACTION_PLAYLIST_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// set static variable so we can quickly access this later
					setCurrentPlaylist(playlist);
					i.putExtra(EXTRA_FILENAME, filename);
					i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcastManager.sendBroadcast(i);
				} else {
					// playlist was not loaded, so broadcast the status
					final Intent i = new Intent();
					i.setAction(ACTION_PLAYLIST_NOT_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// The status sent is whatever loadPlaylist left: STALE, NOT_FOUND,
					// ERROR_LOADING, or LOADING if the loader was cancelled without throwing.
					i.putExtra(EXTRA_STATUS, status.name());
					i.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(i);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// EXPAND
				setStatus(PlaylistStatus.EXPANDING);
                final Playlist current = getCurrentPlaylist();
				if (current == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = current.id;

				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String expandedPlaylistFileName = intent.getStringExtra(EXTRA_FILENAME);
				// An empty file name turns saving off. A missing (null) name keeps the extra's
				// value, and savePlaylist then reports ERROR_SAVING.
				final boolean saveExpanded = ("".equals(expandedPlaylistFileName)) ? false :
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				final Playlist expanded;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.id);
					return;
				} else {
					// look up values
					final Resources resources = getResources();
					if (resources != null) {
						// build the playlist *Expander*
						this.expander = new Playlist.PlaylistExpander(current.id, current.title);
						final String[] files = resources.getStringArray(filesResId);
						final String[] titles = resources.getStringArray(titlesResId);
						final String[] descriptions = resources.getStringArray(descriptionsResId);
						final String[] trackTypes = resources.getStringArray(trackTypesResId);
						final Playlist.PlaylistExpander playlistExpander = this.expander;
						playlistExpander.description = current.description;
						playlistExpander.link = current.link;
						playlistExpander.author = current.author;
						playlistExpander.imageUrl = current.imageUrl;
						// The expander carries over the current playlist's description, link,
						// author and image URL; build runs only after expand returns.
						expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
					} else {
						expanded = null;
					}
				}
				// check whether expanding was cancelled
				if ((this.expander != null && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
                    // The expanded playlist is passed here; it becomes current only below.
                    AudioService.playlistExpanded(expanded);
					// broadcast the intent and the expanded playlist
					final Intent i = new Intent();
					i.setAction(ACTION_PLAYLIST_EXPANDED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// set static variable so we can quickly access this later
					setCurrentPlaylist(expanded);
					i.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

                        broadcastManager.sendBroadcast(i);
					// The save comes after the expanded broadcast, so receivers see EXPANDED first
					// and then get a separate SAVED or ERROR broadcast.
					if (saveExpanded)
						savePlaylist(expanded, expandedPlaylistFileName);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// getCurrentPlaylist may return null here; savePlaylist then broadcasts
				// ERROR_SAVING with the given file name.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand(), where intents get delivered first
			}
		}
	}

	/**
	 * Reads the file through a fresh PlaylistFile and converts it only when the load neither
	 * failed nor was cancelled and its age is within maxAge. Otherwise it returns null and leaves
	 * the reason in status. Example: with maxAge 3,600,000 and a file stamped 7,200,000 ms before
	 * now, age is 7,200,000, so status becomes STALE. A future timestamp gives a negative age and
	 * is stale too. With maxAge 0, any age is accepted.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		this.loader = new Playlist.PlaylistFile();
		Playlist loaded = null;
		if (loader != null) {
			try {
				// now is taken before loading, so the time spent reading does not count toward the
				// file's age.
				final long now = System.currentTimeMillis();

				loader.load(this, filename);
				// don't bother if cancelled or failed
				if (!loader.isCancelled() && !loader.hasError()) {
					final long age = now - loader.timestamp;
					// compare age in milliseconds if needed
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loaded = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
                        AudioService.playlistLoaded(loaded);
					}
				} else if (loader.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND, apart from other read failures.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loaded;
	}

	/**
	 * A null playlist, a null or empty file name, or an IOException all end in ERROR_SAVING plus
	 * an error broadcast. Only a save that returns normally yields SAVED and a saved broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean success = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistFile(playlist);
			try {
				loader.save(this, filename);
				success = true;
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every change is written both to the field and to preferences under the key STATUS.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		persistStatus("STATUS", status);
	}

    private void persistStatus(final String keyPrefix, final PlaylistStatus status) {
        final SharedPreferences appPrefs =
                this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (appPrefs != null) {
            final SharedPreferences.Editor appPrefsEdit = appPrefs.edit();
            if (appPrefsEdit != null) {
                appPrefsEdit.putString(keyPrefix, status.name());
                // commit writes before it returns; this runs on the worker thread, or on the
                // calling thread for any other caller.
                appPrefsEdit.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored; otherwise it maps the stored name back to
     * its enum constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper caller) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences appPrefs =
                caller.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (appPrefs != null && appPrefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    appPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(final ContextWrapper caller) {
        return readStatus(caller) == PlaylistStatus.EXPANDING;
    }

    /**
     * These checks reflect the last status written. The stored value stays in preferences after
     * the service stops, until the next setStatus replaces it.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper caller) {
        final PlaylistStatus status = readStatus(caller);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper caller) {
        final PlaylistStatus status = readStatus(caller);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds an explicit intent for this service. The max age of 0 makes any stored playlist count
     * as fresh.
     */
    static Intent createLoadIntent(final Context caller, final String filename) {
        final Intent intent = new Intent(Audioplayer_1595046110_eaabae7fe0_PlaylistManager.ACTION_LOAD, null,
                caller, Audioplayer_1595046110_eaabae7fe0_PlaylistManager.class);
        intent.putExtra(Audioplayer_1595046110_eaabae7fe0_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1595046110_eaabae7fe0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(final String filename) {
		final Intent i = new Intent();
		i.setAction(ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(i);
	}

	/**
	 * Copies the status field into the intent, so callers set the failure status first. The file
	 * name and playlist id are added only when they are not null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent i = new Intent();
		i.setAction(ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

        broadcastManager.sendBroadcast(i);
	}

	/**
	 * Every action string above is built from this prefix; the static field initializers call it
	 * while the class is initialized.
	 */
	public static String getActionPrefix() {
		return "com.IXVIVAN.Audioplayer_1595046110_eaabae7fe0.PlaylistManager.";
	}

}
