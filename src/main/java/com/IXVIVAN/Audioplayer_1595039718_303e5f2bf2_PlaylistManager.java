/*
 * Runs playlist jobs on the IntentService worker thread: loading a playlist file, expanding the
 * current playlist with tracks from resource string arrays, and saving the current playlist. Each
 * job records its progress as a PlaylistStatus, both in a volatile field and in shared
 * preferences, so other components can query it through the static helpers. Each job reports its
 * outcome as a local broadcast. The static currentPlaylist is the input to EXPAND and SAVE and is
 * replaced after each successful uncancelled load and each successful expansion. CANCEL is handled
 * on the main thread in onStartCommand, setting flags that the worker checks after loading or
 * expanding.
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
 * Provides asynchronous loading and saving of playlist files; also expands
 * the current playlist with the tracks given by resource arrays
 */
public class Audioplayer_1595039718_303e5f2bf2_PlaylistManager extends IntentService {

    // -- Constants
    private static final String PACKAGE = "com.IXVIVAN.Audioplayer_1595039718_303e5f2bf2.PlaylistManager";
    /**
     * Actions this service accepts; LOAD, EXPAND and SAVE do their work in onHandleIntent on the
     * worker thread, while CANCEL acts in onStartCommand.
     */
    static final String ACTION_CANCEL = PACKAGE + ".action.CANCEL";
    static final String ACTION_LOAD = PACKAGE + ".action.LOAD";
    static final String ACTION_EXPAND = PACKAGE + ".action.EXPAND";
    static final String ACTION_SAVE = PACKAGE + ".action.SAVE";
    /**
     * Extra keys used both in request intents and in result broadcasts; FILENAME and PLAYLIST_ID
     * appear in both directions.
     */
    static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Outcome broadcasts; failures go out as BROADCAST_ERROR with EXTRA_STATUS, except a finished
     * uncancelled load that yields no playlist, which sends PLAYLIST_NOT_LOADED instead.
     */
    static final String BROADCAST_PLAYLIST_LOADED = PACKAGE + ".broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE + ".broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE + ".broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = PACKAGE + ".broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = PACKAGE + ".broadcast.ERROR";
    /**
     * Preferences file and key under which setStatus stores the latest status name, read back by
     * getStatus.
     */
    static final String PREF_FILE = PACKAGE;
    static final String PREF_STATUS = "STATUS";

    /**
     * These fields are written from the main thread by onStartCommand and onDestroy and read on
     * the worker thread by onHandleIntent, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set in onCreate, which runs before any intent is handled, so the broadcast helpers can use
     * it.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it is shared by every instance of this service and stays set after the service
     * stops while the class is loaded.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1595039718_303e5f2bf2_PlaylistManager() {
        // The name passed to super names the worker thread.
        super("Audioplayer_1595039718_303e5f2bf2_PlaylistManager");
    }

    /* Static methods */
    static void setCurrent(Playlist playlist) {
        // Lets other code supply the playlist that EXPAND and SAVE operate on.
        currentPlaylist = playlist;
    }

    static Playlist getCurrent() {
        return currentPlaylist;
    }
    /* Lifecycle callbacks */

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless a save is in progress, a pending or running file job is flagged CANCELLED
        // directly through its state field.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Cancels any running load or expansion and stops the service on the CANCEL action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect while an earlier job is still running on the worker.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Once set, cancelled stays true for this service instance, so later LOAD and
                // EXPAND intents handled by it report cancellation.
                cancelled = true;
                if (playlistFile != null && status != PlaylistStatus.SAVING) {
                    playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without a start id stops the service regardless of intents still
                // queued.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is passed on to super and queued; onHandleIntent does
        // nothing for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Processes the LOAD, EXPAND and SAVE actions on a separate thread;
     * CANCEL is handled by {@link #onStartCommand(Intent, int, int)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is one day: 1000 * 60 * 60 * 24 = 86,400,000 ms; loadIntent
                // passes 0, which disables the age check.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                if (fileName != null && !"".equals(fileName)) {
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // The result is dropped if cancellation reached the service flag, the loader
                    // or the expander while loading was under way.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && !(expander != null && expander.isCancelled())) {
                        if (playlist != null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            intentBroadcast.putExtra(EXTRA_FILENAME, fileName);
                            intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(intentBroadcast);
                        } else {
                            final Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // status here was set by loadPlaylist, e.g. STALE, NOT_FOUND or
                            // ERROR_LOADING, so receivers learn why nothing was loaded.
                            intentBroadcast.putExtra(EXTRA_STATUS, status.name());
                            intentBroadcast.putExtra(EXTRA_FILENAME, fileName);
                            broadcaster.sendBroadcast(intentBroadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }

                } else {
                    // A null or empty file name is rejected without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Local copy of the static, so a concurrent setCurrent cannot swap the playlist
                // during the expansion.
                Playlist playlist = currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    /* Resource ids of the input arrays */
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the extra set to true and a non-empty name; a null name still
                    // passes here, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expanded = null;
                    // Cancellation that arrived before any work starts ends the job without
                    // creating an expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before expanding so onStartCommand and onDestroy
                            // can cancel it mid-expansion.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Metadata of the current playlist is copied onto the expander before
                            // expanding.
                            expander.publisherName = playlist.publisherName;
                            expander.dateCreated = playlist.dateCreated;
                            expander.stopTimeSecs = playlist.stopTimeSecs;
                            expander.uuid = playlist.uuid;
                            expanded = expander.expand(files, titles, descriptions, trackTypes).toPlaylist();
                        }
                    }
                    // Checked after expand returns, because cancel can arrive from the main thread
                    // while it runs.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            /* Inform the service that the playlist has been expanded */
                            AudioService.onPlaylistExpanded(expanded);
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcaster.sendBroadcast(intentBroadcast);
                            // The save runs on the same worker thread after the broadcast, so
                            // status moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(expanded, fileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // No current playlist: nothing to expand, so the error broadcast carries
                    // neither file name nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is current; a null current playlist ends in ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                savePlaylist(playlist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Action is handled by {@link #onStartCommand(Intent, int, int)}
            }

        }
    }

    /* Private methods */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Stored in the field before load so a cancel from the main thread can reach it.
        playlistFile = new Playlist.PlaylistFile();
        try {
            // now is taken before the load, so time spent reading is not counted in the age.
            final long now = System.currentTimeMillis();
            playlistFile.load(this, fileName);
            if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                final long age = now - playlistFile.timestamp;
                // Example with the one-day limit: a file stamped two hours ago has age 7,200,000,
                // within 86,400,000, so FRESH; a timestamp in the future gives a negative age and
                // STALE; maxAge 0 or less accepts any age.
                if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                    playlist = playlistFile.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } else if (playlistFile.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Success sets SAVED and broadcasts PLAYLIST_SAVED; a null playlist, null or empty name, or
     * IOException sets ERROR_SAVING and broadcasts an error.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            // Set again here because EXPAND also calls this method, from status EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader in the field; while status is SAVING the cancel paths leave it
            // alone.
            playlistFile = new Playlist.PlaylistFile(playlist);
            try {
                playlistFile.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                // Returning here skips the error reporting below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Every status change is persisted at once, so getStatus called from other components sees the
     * latest value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor e = sharedPreferences.edit();
            if (e != null) {
                e.putString(key, status.name());
                // commit writes synchronously; setStatus is only called from the onHandleIntent
                // path, so this blocks the worker thread, not the main one.
                e.commit();
            }
        }
    }

    /* Static methods */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
            // Enum valueOf throws IllegalArgumentException for a stored string that is not a
            // PlaylistStatus name.
            status = status.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Busy means LOADING or EXPANDING; SAVING does not count.
     */
    static boolean isBusy(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Reports true for EXPANDING as well as SAVING.
     */
    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Builds a LOAD intent with maximum age 0, so the file is accepted whatever its timestamp.
     */
    static Intent loadIntent(Context context, String fileName) {
        final Intent loadIntent = new Intent(Audioplayer_1595039718_303e5f2bf2_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1595039718_303e5f2bf2_PlaylistManager.class);
        loadIntent.putExtra(Audioplayer_1595039718_303e5f2bf2_PlaylistManager.EXTRA_FILENAME, fileName);
        loadIntent.putExtra(Audioplayer_1595039718_303e5f2bf2_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /* Class methods */
    private void broadcastSaved(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Always carries the current status name; file name and playlist id are added only when
     * non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * PACKAGE plus a dot, which every action and broadcast name above begins with.
     */
    public static String getPrefix() {
        return PACKAGE + ".";
    }
}
