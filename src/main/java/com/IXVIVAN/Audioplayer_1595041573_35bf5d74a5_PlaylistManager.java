/*
 * Runs playlist work on an IntentService worker thread: loading a saved playlist file with an age
 * limit, expanding the current playlist from four string-array resources, and saving a playlist to
 * a file. Each step sets a status that is held in a field and also written to SharedPreferences,
 * so static helpers such as readStatus can query it from other components. Results go out as local
 * broadcasts, and broadcastLoaded and broadcastExpanded also set the static currentPlaylist that
 * EXPAND and SAVE then work on. A CANCEL intent is caught in onStartCommand on the main thread,
 * and the worker checks the shared volatile flags after each long step.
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

public class Audioplayer_1595041573_35bf5d74a5_PlaylistManager extends IntentService {
  
    private static final String ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595041573_35bf5d74a5.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.IXVIVAN.PlaylistManager.";

    /**
     * SharedPreferences file that holds the last status under STATUS_KEY, read back by readStatus.
     */
    private static final String PREFERENCES_NAME = "com.IXVIVAN.Audioplayer_1595041573_35bf5d74a5.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Lets receivers build filters that match the broadcast actions below, all of which start with
     * this prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String PLAYLIST_LOADED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ERROR_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID =  EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * In-process broadcaster, set in onCreate, so broadcasts only work once the service has been
     * created.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * These are volatile because onStartCommand and onDestroy read and write them on the main
     * thread while onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistFile store;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent; the load and expand paths check it after their long steps.
     */
    private volatile boolean cancelled;

    /**
     * The playlist most recently loaded or expanded.
     */
    private static Playlist currentPlaylist;

    /**
     * Package-private so other classes can seed or read the playlist that EXPAND and SAVE use;
     * being static, it outlives any one service instance.
     */
    static void setCurrentPlaylist(Playlist value) { currentPlaylist = value; }
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    public Audioplayer_1595041573_35bf5d74a5_PlaylistManager() {
        super("Audioplayer_1595041573_35bf5d74a5_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // Cancel a load in progress, unless a save is under way.
        if (status != PlaylistStatus.SAVING) {
            // Setting the state field to CANCELLED is how the store is stopped; the worker sees it
            // through isCancelled after load returns.
            if (store != null && (store.isLoading() || store.isSaving())) {
                store.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }

        // Cancelling a running or pending expander makes the worker's isCancelled check after
        // expand report CANCELLED_EXPANDING.
        if (expander != null && (expander.isExpanding() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles the cancel action, stopping any load or expansion in progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread for every start, before the intent is queued,
            // so a cancel takes effect while an earlier intent is still being handled on the
            // worker.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // When status is SAVING, the store belongs to savePlaylist and is left alone.
                if (store != null && status != PlaylistStatus.SAVING) {
                    store.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // The cancel intent still reaches super, which queues it, and onHandleIntent then does
        // nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The default limit is 86,400,000 ms, one day; createLoadIntent passes 0 to mean
                // no limit.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty name skips loading and reports ERROR_LOADING instead.
                if (fileName != null && !"".equals(fileName)) {

                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // Checked after loadPlaylist returns, so a cancel during the load overrides
                    // any FRESH status it set; the AudioService.onPlaylistLoaded call inside
                    // loadPlaylist has already happened by then.
                    if (cancelled
                            || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }

                    // A null playlist covers not found, stale, invalid and I/O failure; the status
                    // sent with the broadcast tells them apart.
                    if (playlist != null) {
                        broadcastLoaded(fileName, playlist);
                    }
                    else {
                        broadcastNotLoaded(fileName);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Works on the static playlist from the last load or expand, so EXPAND needs one
                // of those first in this process.
                final Playlist playlist = currentPlaylist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String playlistId = playlist.id;
                // Each of the four ids must name a string array resource; the default 0 names
                // none, and getStringArray throws Resources.NotFoundException for it.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null file name passes this test, so a save is still tried and savePlaylist
                // then reports ERROR_SAVING; only an empty name turns the save off.
                final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist = null;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }
                else if (playlist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // The expander is stored in the field before expanding so that
                        // onStartCommand and onDestroy can cancel it mid-run.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        final String[] playlistFiles = res.getStringArray(filesResId);
                        final String[] playlistTitles = res.getStringArray(titlesResId);
                        final String[] playlistDescriptions = res.getStringArray(descriptionsResId);
                        final String[] playlistTrackTypes = res.getStringArray(trackTypesResId);

                        expander.author = playlist.author;
                        expander.imageUrl = playlist.imageUrl;
                        expander.description = playlist.description;
                        expander.website = playlist.website;

                        // Author, image, description and website come from the source playlist;
                        // only the track lists come from the resources.
                        expandedPlaylist = expander.expand(playlistFiles, playlistTitles, playlistDescriptions, playlistTrackTypes).build();
                    }
                }

                // Checked even when expand returned a playlist, so a cancel during expansion
                // discards the result.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {

                    setStatus(PlaylistStatus.EXPANDED);

                    AudioService.onPlaylistExpanded(expandedPlaylist);


                    broadcastExpanded(expandedPlaylist);

                    // Runs in the same worker call, so SAVED or ERROR_SAVING follows EXPANDED, and
                    // a second broadcast goes out.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, fileName);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                // SAVE writes the static current playlist; if none is set, savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, fileName);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    /**
     * Returns a playlist only when the file loads, is valid, is not cancelled and is young enough;
     * every other case returns null with the status saying why, and a cancelled store leaves the
     * status at LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {

        // Replaces any earlier store so that cancel and destroy act on this load.
        store = new Playlist.PlaylistFile();

        Playlist playlist = null;
        if (store != null) {

            try {
                // The time is taken before the load, so the age does not include the time spent
                // reading.
                final long now = System.currentTimeMillis();

                store.load(this, fileName);

                if (!store.isCancelled() && !store.isInvalid()) {
                    final long created = store.createdMillis;
                    final long age = now - created;

                    // Example: now 10,000, created 4,000, age 6,000; a limit of 5,000 gives STALE,
                    // while 6,000 or 0 gives FRESH. A creation time in the future gives a negative
                    // age, which is STALE unless the limit is zero or less.
                    final boolean negativeAge = (age < 0) ? true : false;

                    // A max age of zero or less accepts a playlist of any age.
                    if (maxAgeMillisecs <= 0 || !negativeAge && age <= maxAgeMillisecs) {

                        playlist = store.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (store.isInvalid()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // first for NOT_FOUND to be reported instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Success returns early; a null playlist, a null or empty name, or an IOException all fall
     * through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {

            setStatus(PlaylistStatus.SAVING);

            // Replaces the load store, so a later cancel or destroy sees the save and leaves it to
            // finish.
            store = new Playlist.PlaylistFile(playlist);
            try {
                store.save(this, fileName);

                setStatus(PlaylistStatus.SAVED);

                broadcastSaved(fileName);

                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Every status change goes through here so the field and the stored copy stay in step.
     */
    private void setStatus(PlaylistStatus newStatus) {

        status = newStatus;

        persistStatus(STATUS_KEY, newStatus);
    }

    private void persistStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously, so readStatus called from another component sees
                // the new value as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Falls back to UNKNOWN when nothing is stored; a stored string that names no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * These read the stored status rather than the field, so they work from any context without a
     * service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus value = readStatus(context);
        return value == PlaylistStatus.LOADING || value == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus value = readStatus(context);
        return value == PlaylistStatus.SAVING || value == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String fileName) {

        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595041573_35bf5d74a5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // No age limit.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    private void broadcastLoaded(String fileName, Playlist playlist) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Set here rather than in loadPlaylist, so a cancelled load never replaces the current
        // playlist.
        currentPlaylist = playlist;

        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastNotLoaded(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status name so receivers can tell why, for example NOT_FOUND or STALE.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        currentPlaylist = playlist;

        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastSaved(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * fileName and playlistId are optional; a null one is left out of the intent rather than put
     * as a null extra.
     */
    private void broadcastError(String fileName, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST_ACTION);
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

}
