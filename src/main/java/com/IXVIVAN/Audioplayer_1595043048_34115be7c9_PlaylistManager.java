/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through in-app local broadcasts. A load reads a playlist file, rejects
 * it as stale when it is older than the requested age, and publishes the result in the static
 * loadedPlaylist. An expand builds a new playlist from string-array resources using that loaded
 * playlist's defaults, and may then save it. A save writes the loaded playlist to a file. Every
 * step records a PlaylistStatus both in a field and in shared preferences, where the static
 * getStatus helpers read it back. Cancel requests skip the queue in onStartCommand and mark the
 * current file operation and expander as cancelled.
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

public class Audioplayer_1595043048_34115be7c9_PlaylistManager extends IntentService {

    /**
     * Hands the playlist from the worker to other components: broadcasts carry only its id and
     * filename, and receivers read the object back through getLoadedPlaylist. It is replaced on
     * each successful load or expand.
     */
    private static Playlist loadedPlaylist;

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * The worker thread writes these and onStartCommand and onDestroy read them on the main
     * thread, which is why they are volatile.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel request; load and expand check it and report a cancellation instead of a
     * result.
     */
    private volatile boolean cancelled;
    /**
     * Holds the latest step and is copied into every error and not-loaded broadcast, so receivers
     * can tell a cancellation or stale file from a failure.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Created in onCreate; every broadcast goes through it, so broadcasts reach only receivers
     * registered inside this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    private static final String ACTION_BASE = "com.IXVIVAN.Audioplayer_1595043048_34115be7c9.PlaylistManager";
    /**
     * Every action and broadcast name starts with this prefix; the extra names use a different
     * base and do not.
     */
    public static String getActionPrefix() { return ACTION_BASE + "."; }

    public static final String ACTION_LOAD = ACTION_BASE + ".action.LOAD";
    public static final String ACTION_EXPAND = ACTION_BASE + ".action.EXPAND";
    public static final String ACTION_SAVE = ACTION_BASE + ".action.SAVE";
    public static final String ACTION_CANCEL = ACTION_BASE + ".action.CANCEL";

    private static final String EXTRA_BASE = "com.IXVIVAN.PlaylistManager";

    public static final String EXTRA_FILENAME = EXTRA_BASE + ".extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + ".extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_FILES_RES_ID = EXTRA_BASE + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + ".extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + ".extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + ".extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_BASE + ".extra.STATUS";

    public static final String BROADCAST_BASE = ACTION_BASE + ".broadcast";

    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + ".PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + ".PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + ".PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_BASE + ".ERROR";


    /**
     * IntentService names its worker thread after this string.
     */
    public Audioplayer_1595043048_34115be7c9_PlaylistManager() {super("Audioplayer_1595043048_34115be7c9_PlaylistManager");}

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * Marks an unfinished load or save as cancelled unless the status is SAVING, and cancels a
     * pending or running expander.
     */
    @Override
    public void onDestroy() {

        if (status != PlaylistStatus.SAVING
                && playlistFile != null
                && (playlistFile.isLoading() || playlistFile.isSaving()))
            playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while
     * onHandleIntent is still busy with an earlier request instead of waiting behind it. A file
     * operation is not marked cancelled while the status is SAVING. The cancel intent is still
     * passed to super and queued, and onHandleIntent ignores it there.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null && status != PlaylistStatus.SAVING)
                    playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 ms, which is 24 hours; a value of 0 or less turns the
                // staleness check off.
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist result = loadPlaylist(filename, maxAgeMilliseconds);
                    // Cancellation wins over any result: a playlist that finished loading is
                    // discarded if a cancel arrived meanwhile, and the error broadcast then
                    // carries CANCELLED_LOADING.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||  (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (result != null) {
                        final Intent intentToBroadcast = new Intent();
                        intentToBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Published before the broadcast is sent, so receivers can read it at
                        // once.
                        Audioplayer_1595043048_34115be7c9_PlaylistManager.loadedPlaylist = result;
                        intentToBroadcast.putExtra(EXTRA_FILENAME, filename);
                        intentToBroadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);

                        broadcastManager.sendBroadcast(intentToBroadcast);
                    } else {
                        final Intent intentToBroadcast = new Intent();
                        intentToBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        intentToBroadcast.putExtra(EXTRA_STATUS, status.name());
                        intentToBroadcast.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(intentToBroadcast);
                    }
                } else {
                    // A null or empty filename fails without touching any file.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion builds on whatever playlist the last load or expand published; without
                // one it fails at once.
                Playlist playlist = loadedPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // A missing resource extra defaults to 0, which getStringArray does not
                    // accept, so callers must pass all four ids.
                    final int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off saving after expansion even when the flag is
                    // set.
                    final boolean saveToFile = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist result = null;
                    // A cancel received before expansion starts skips the resource reads entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                        return;
                    } else {
                        final Resources res = getResources();
                        if (res != null) {
                            // Kept in the field so a cancel request that arrives during the
                            // expansion can reach it.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            final String[] files = res.getStringArray(fileResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypeResId);

                            // The expander starts from the loaded playlist's server URL, HTTP
                            // user, storage path and default track type.
                            expander.defaultServerUrl = playlist.serverUrl;
                            expander.defaultHttpUser = playlist.httpUser;
                            expander.defaultDataStoragePath = playlist.dataStoragePath;
                            expander.defaultTrackType = playlist.defaultTrackType;

                            result = expander.expand(files, titles, descriptions, trackTypes).getResult();
                        }
                    }

                    // Checked before the result, so a cancelled expansion is reported as cancelled
                    // even if it returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(result);

                        final Intent intentToBroadcast = new Intent();
                        intentToBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // The expanded playlist replaces the loaded one, so a later ACTION_SAVE
                        // writes the expanded version.
                        Audioplayer_1595043048_34115be7c9_PlaylistManager.loadedPlaylist = result;
                        intentToBroadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);

                        broadcastManager.sendBroadcast(intentToBroadcast);

                        // Saving comes after the expanded broadcast, so receivers get EXPANDED
                        // first and a separate saved or error broadcast afterwards.
                        if (saveToFile) {
                            savePlaylist(result, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // The loaded playlist may be null here; savePlaylist then reports ERROR_SAVING.
                final Playlist playlist = loadedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the file loaded, was not cancelled and is recent enough;
     * every other path returns null and leaves a status saying why. The clock is read before
     * loading, so the time spent reading is not counted in the file's age.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {

        Playlist result = null;

        // Stored in the field before loading so that onStartCommand and onDestroy can mark this
        // operation cancelled.
        playlistFile = new Playlist.PlaylistFile();
        try {
            final long now = System.currentTimeMillis();
            playlistFile.load(this, filename);
            // A cancelled load leaves the status at LOADING here; the caller detects the
            // cancellation itself.
            if (playlistFile.isCancelled()
                    || playlistFile.isFailed()) {
                // Loading cancelled or error
                if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } else {
                final long age = now - playlistFile.timestamp;
                // Example: with maxAge 86400000 and a file saved 25 hours ago, age is 90000000 and
                // the file is STALE. A timestamp in the future gives a negative age and is also
                // STALE. createLoadIntent passes 0, so those loads accept any age.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    // Stale
                    setStatus(PlaylistStatus.STALE);
                } else {
                    result = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(result);
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file gets its own status, separate from other read errors; this catch must
            // come before the IOException one because FileNotFoundException is a subclass of it.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return result;
    }

    /**
     * Writes the playlist and sends PLAYLIST_SAVED. A null playlist, a null or empty filename, or
     * a write error falls through to ERROR_SAVING and an error broadcast; the early return keeps a
     * success from reaching that fallback.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null
                && filename != null
                && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the field so that a cancel during the save sees this file, and status
            // SAVING keeps it from being marked cancelled.
            playlistFile = new Playlist.PlaylistFile(playlist);

            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Keeps the field and the stored copy in step; every status change goes through here.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    /**
     * commit writes synchronously, so getStatus sees the new value as soon as this returns.
     */
    private void saveStatus(final String key, final PlaylistStatus value)  {
        SharedPreferences preferences = getSharedPreferences(ACTION_BASE, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status a running or finished service left behind, and gives UNKNOWN when none was
     * stored. The stored text must be the name of a PlaylistStatus constant, because valueOf
     * throws otherwise.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences preferences = context.getSharedPreferences(ACTION_BASE, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }
    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Lets other code publish a playlist that later EXPAND or SAVE requests will use.
     */
    static void setLoadedPlaylist(final Playlist playlist) { loadedPlaylist = playlist; }

    /**
     * Builds a load request with a maximum age of 0, which turns off the staleness check so the
     * file is returned however old it is.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595043048_34115be7c9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    private  void sendSavedBroadcast(final String filename)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The filename and playlist id are added only when known; the status extra is always present
     * and says which step failed or was cancelled.
     */
    private void sendErrorBroadcast(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }
}
