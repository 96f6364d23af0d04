/*
 * Runs playlist loading, expanding and saving as queued background work, one intent at a time, and
 * reports each outcome through local broadcasts. onHandleIntent dispatches on the action: LOAD
 * reads a stored playlist through a Playlist.PlaylistFile and checks its age, EXPAND builds a full
 * playlist from string-array resources on top of the playlist in the static current-playlist slot,
 * and SAVE writes that slot to a file. Every phase change goes through setStatus, which also
 * stores the status in shared preferences so the static getStatus helpers can read it from other
 * components. A CANCEL intent takes effect on arrival in onStartCommand, flagging and cancelling
 * the running loader or expander while the worker thread is still busy.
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

public class Audioplayer_1595042901_0044172664_PlaylistManager extends IntentService {
    private static final String JAVA_CLASS_NAME = "PlaylistManager";
    /**
     * Every action and broadcast name starts with this prefix, e.g. the load action is the prefix
     * followed by "action.LOAD"; receivers can get it through getActionPrefix.
     */
    private static final String  ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595042901_0044172664." + JAVA_CLASS_NAME +  ".";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_BROADCAST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";
    /**
     * Name of the preferences file that holds the status; getStatus reads the same file, so
     * callers outside the service see what setStatus wrote.
     */
    private static final String PREFS_NAME = "com.IXVIVAN.Audioplayer_1595042901_0044172664." + JAVA_CLASS_NAME;
    private static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives any one service instance; LOAD and EXPAND replace it, while
     * EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist = null;
    /**
     * The loader and expander are written on the worker thread and read on the main thread by
     * onStartCommand and onDestroy; volatile makes each new reference visible there.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent; LOAD checks it after loading and EXPAND checks it before starting.
     */
    private volatile boolean cancelRequested;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the last value passed to setStatus; broadcastError and the not-loaded broadcast send
     * its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1595042901_0044172664_PlaylistManager() {
        super("Audioplayer_1595042901_0044172664_PlaylistManager");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onCreate runs before any intent reaches onHandleIntent, which sends
        // every broadcast through this manager to receivers in this app process only.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // Stop any work still in progress, unless a save is under way
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            // The loader is cancelled by setting its state field directly; loadPlaylist then sees
            // isCancelled and builds nothing.
            loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, so a CANCEL can act while
        // an earlier LOAD or EXPAND is still running on the worker thread; the CANCEL intent is
        // still queued afterwards, and onHandleIntent ignores it.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                if (loader != null && status != PlaylistStatus.SAVING) {
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the cancellation for
                // anything still loading or expanding.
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
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is used only when the extra is missing; createLoadIntent always
                // passes 0, which loadPlaylist treats as no age limit.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (24 * 60 * 60 * 1000));  // One day in milliseconds

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // A null filename is left out of the error broadcast, while an empty one is
                    // sent as an empty extra.
                    broadcastError(filename, null);
                }
                else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked first and wins even when a playlist was built; an
                    // expander from an earlier EXPAND that was cancelled also counts.
                    if (cancelRequested || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_BROADCAST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static slot is updated before the broadcast, so a receiver can read
                        // the new playlist with getCurrentPlaylist.
                        Audioplayer_1595042901_0044172664_PlaylistManager.setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    else {
                        // Reached when loadPlaylist returned null without cancellation; the status
                        // extra then carries why, such as STALE, NOT_FOUND or ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_BROADCAST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist prevPlaylist = Audioplayer_1595042901_0044172664_PlaylistManager.getCurrentPlaylist();  // The placeholder Playlist held in the static field supplies 'id' and 'name'
                if (prevPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String prevPlaylistId = prevPlaylist.id;
                // Missing resource id extras default to 0.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // A null filename passes this check when saving is requested; savePlaylist then
                // reports ERROR_SAVING.
                if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                    saveAfterExpanding = true;
                }

                Playlist playlist = null;
                // A cancel that arrived before this intent was handled stops the expansion before
                // any resources are read.
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, prevPlaylistId);
                    return;
                }
                else {
                    if (prevPlaylist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            // The expander takes the previous playlist's id and name and copies
                            // its folder, owner and timestamps, so the expanded playlist keeps
                            // that identity while its tracks come from the four resource arrays.
                            expander = new Playlist.PlaylistExpander(prevPlaylist.id, prevPlaylist.name);
                            String[] audioFiles = res.getStringArray(filesResId);
                            String[] audioTitles = res.getStringArray(titlesResId);
                            String[] audioDescriptions = res.getStringArray(descriptionsResId);
                            String[] audioTrackTypes = res.getStringArray(trackTypesResId);
                            expander.folder = prevPlaylist.folder;
                            expander.owner = prevPlaylist.owner;
                            expander.created = prevPlaylist.created;
                            expander.modified = prevPlaylist.modified;
                            playlist = expander.expand(audioFiles, audioTitles, audioDescriptions, audioTrackTypes).build();
                        }
                    }
                }
                // Cancellation is checked before the result, so a cancelled expansion is reported
                // even if build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, prevPlaylistId);
                }
                else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told first, then the expanded playlist replaces the
                    // placeholder in the static slot before the broadcast goes out.
                    AudioService.onPlaylistExpanded(playlist);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_BROADCAST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    Audioplayer_1595042901_0044172664_PlaylistManager.setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    if (saveAfterExpanding) {
                        // Saving runs on the same worker thread, so a SAVED or error broadcast
                        // follows the expanded one.
                        savePlaylist(playlist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, prevPlaylistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // With status SAVING, onStartCommand and onDestroy leave the loader alone, so a
                // save is not cut off by a cancel.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audioplayer_1595042901_0044172664_PlaylistManager.getCurrentPlaylist();  // Should be populated if there is something to save
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Returns a playlist only when the load finished without cancellation or failure and the
     * stored copy is young enough; otherwise it returns null and the status records the reason.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        loader = new Playlist.PlaylistFile();
        Playlist playlist = null;
        if (loader != null) {
            try {
                long loadingStartMillisecs = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example with the one-day limit of 86,400,000 ms: a copy stored 3,600,000 ms
                    // before loading began is FRESH, one stored 90,000,000 ms before is STALE, and
                    // a timestamp later than the start gives a negative age, which is STALE unless
                    // the limit is 0 or less.
                    long loadMillisecs = loadingStartMillisecs - loader.timestamp;  // Age of the stored playlist
                    if (maxAgeMillisecs <= 0 || (loadMillisecs >= 0 && loadMillisecs <= maxAgeMillisecs)) {
                        playlist = loader.build(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist only when it is fresh, before
                        // onHandleIntent broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            }
            catch (FileNotFoundException e) {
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
     * Writes the playlist to the named file and broadcasts either the saved event or an error
     * carrying ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // The save replaces the loader field, so onDestroy and onStartCommand now see this
            // loader, and its saving state, while the status is SAVING.
            loader = new Playlist.PlaylistFile(playlist);
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }
    /**
     * Updates the in-memory field first, then persists the same value.
     */
    private void setStatus(PlaylistStatus status) {
// Saving the status in a SharedPreference lets other components query it
        this.status = status;
        saveStatusPref(PREFS_KEY_STATUS, status);
    }
    private void saveStatusPref(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }
    /**
     * Returns UNKNOWN when no status was ever stored; a stored string that is not a PlaylistStatus
     * name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus returnValue = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
            returnValue = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return returnValue;
    }

    /**
     * These helpers read the persisted status, so they report the last phase written even if the
     * service has stopped; after an expansion without saving the status is EXPANDED, so
     * isExpanding returns false.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Builds a LOAD intent with a maximum age of 0, which makes loadPlaylist accept a stored
     * playlist of any age.
     */
    static Intent createLoadIntent(Context context, String selectedPlaylistFilename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595042901_0044172664_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, selectedPlaylistFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    /**
     * Tells receivers which file was just written.
     */
    private void broadcastPlaylistSaved(String selectedPlaylistFilename) {
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(ACTION_BROADCAST_SAVED);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_FILENAME, selectedPlaylistFilename);

        broadcastManager.sendBroadcast(bcastIntent);
    }
    /**
     * The status extra is always sent; the filename and playlist id extras are added only when
     * they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(ACTION_BROADCAST_ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(bcastIntent);
    }

    /**
     * Lets other classes match broadcast and action names without copying the prefix string.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}
