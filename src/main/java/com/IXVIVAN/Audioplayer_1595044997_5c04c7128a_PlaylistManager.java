/*
 * Runs playlist load, expand and save requests one at a time on a background worker, and reports
 * each outcome through local broadcasts. A load reads a playlist file, rejects it as stale when it
 * is older than a maximum age, and on success stores it as the static current playlist. An expand
 * builds a larger playlist from that current one plus string-array resources and can then save the
 * result, while a save writes the current playlist to a file. Every step records a PlaylistStatus
 * both in memory and in shared preferences, so other components can follow progress through the
 * static status helpers. A cancel request is acted on at once from onStartCommand on the main
 * thread; it sets flags and cancels the active loader or expander, and the worker checks these
 * after its step finishes.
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
 * An {@link IntentService} subclass for managing audio playlists in a background thread.
 */
public class Audioplayer_1595044997_5c04c7128a_PlaylistManager extends IntentService {
    /**
     * Shared by every instance and by static callers; it is replaced after a successful load or
     * expand, and it is the input to expand and save.
     */
    private static Playlist currentPlaylist = null;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaced on each load and each save, so it refers to the most recent file operation; it is
     * read from the main thread by onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistFile loader;   // For asynchronous cancellation
    private volatile Playlist.PlaylistExpander expander; // For asynchronous cancellation
    /**
     * Set only by a CANCEL request and never cleared within this instance; the worker checks it
     * before expanding and after loading.
     */
    private volatile boolean cancelled;
    /**
     * Volatile because the worker writes it while the main thread reads it in onStartCommand and
     * onDestroy to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;  // For broadcasting results via intents

    /**
     * Every action and broadcast name is built from this prefix, so changing it changes every
     * string that receivers must match.
     */
    public static String getActionPrefix() {
        return "com.IXVIVAN.Audioplayer_1595044997_5c04c7128a.PlaylistManager.";
    }


    // Keeps the status both in memory and in the shared preferences
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The field is written first, so broadcastError, which reads the field, sees the new
        // value; commit in putStatus writes synchronously.
        putStatus("STATUS", status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        // The preference file name and key must match those read in getStatus; the status is
        // stored by its enum name.
        SharedPreferences sp = getSharedPreferences("com.IXVIVAN.Audioplayer_1595044997_5c04c7128a.PlaylistManager", Context.MODE_PRIVATE);
        if(sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if(editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted value rather than the field, so callers without a service instance still
     * get the last recorded state; the result is UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = wrapper.getSharedPreferences("com.IXVIVAN.Audioplayer_1595044997_5c04c7128a.PlaylistManager", Context.MODE_PRIVATE);
        if(sp != null && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper wrapper) {
        // Counts EXPANDING as loading, so both this and isSavingOrExpanding report true during an
        // expand.
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    //////////////////////////////////////////////////////////////////////////////

    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    // Extras use a shorter prefix than the actions
    private static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";

    private static final String PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";

    private static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";

    /**
     * Builds an explicit intent for this service; the caller still has to start it.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent createIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595044997_5c04c7128a_PlaylistManager.class);
        createIntent.putExtra(EXTRA_FILENAME, filename);
        createIntent.putExtra(EXTRA_MAX_AGE, 0L);   // 0 disables the staleness check
        return createIntent;
    }

    /**
     * Creates a service instance.
     */
    public Audioplayer_1595044997_5c04c7128a_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1595044997_5c04c7128a_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, so results reach only receivers registered in
        // the same app process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel a running load, but don't interfere with a saving operation.
        if(status != PlaylistStatus.SAVING) {
            if(loader != null && (loader.isLoading() || loader.isSaving()))  {
                loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status, unlike the loader.
        if(expander != null && (expander.isPending() || expander.isExpanding())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, unlike onHandleIntent, so a cancel takes effect while the
        // worker is still busy instead of waiting in the queue behind the running request.
        if(intent != null) {
            String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // A loader in use for saving is left alone while the status is SAVING.
                if(loader != null && status != PlaylistStatus.SAVING) {
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on to the worker queue, where onHandleIntent ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename check, so isLoading reports true from the start of the
                // request.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 86400000 ms, which is 24 hours.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);   // <= 0 means no maximum age i.e. data is never stale
                // An empty or missing name fails without creating a loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a playlist that finished
                    // loading just as a cancel arrived is reported as CANCELLED_LOADING and is not
                    // stored.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast, so receivers that call getCurrentPlaylist
                        // get the new playlist; the status stays FRESH as loadPlaylist set it.
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        // Reached when loadPlaylist returned no playlist, for example with status
                        // STALE, NOT_FOUND or ERROR_LOADING; the status name goes in the broadcast
                        // so receivers can tell which.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist browsablePlaylist = null;
                Playlist playlist = getCurrentPlaylist();
                if(playlist != null) {
                    // Kept so the error broadcasts below can name the playlist that was being
                    // expanded.
                    String playlistId = playlist.id;
                    // Each resource ID defaults to 0 when its extra is missing.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty name turns saving off here; a null name passes this test and
                    // is then rejected by savePlaylist with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before this point skips the expansion entirely.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander replaces any earlier one, so a cancel from
                            // onStartCommand reaches this expansion.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.source);
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The expander starts from the current playlist's own entries, and
                            // expand is then given the four resource arrays.
                            expander.files = playlist.files;
                            expander.titles = playlist.titles;
                            expander.descriptions = playlist.descriptions;
                            expander.trackTypes = playlist.trackTypes;
                            Playlist.PlaylistExpander playlistExpander = expander.expand(files, titles, descriptions, trackTypes);
                            browsablePlaylist = playlistExpander.build();
                        }
                    }
                    // If resources were unavailable, browsablePlaylist is still null here and the
                    // last branch reports ERROR_EXPANDING.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(browsablePlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService is told before currentPlaylist is replaced and before
                        // receivers get the broadcast.
                        AudioService.onPlaylistExpanded(browsablePlaylist);

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(browsablePlaylist);
                        broadcastIntent.putExtra(PLAYLIST_ID, browsablePlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                        // The save runs after the EXPANDED broadcast, so the status then moves on
                        // to SAVING and then SAVED or ERROR_SAVING, each with its own broadcast.
                        if(saveAfterExpanding) {
                            savePlaylist(browsablePlaylist, filename);   // Saves the expanded version
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist to expand, so the error carries neither a
                    // filename nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here as well as in savePlaylist, so onStartCommand and onDestroy leave the
                // loader alone from the start of the request.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // A missing current playlist or file name ends in ERROR_SAVING inside
                // savePlaylist.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                ;   // Handled in onStartCommand instead
            }
        }
    }

    /**
     * Returns a playlist only when the file loaded without failing or being cancelled and is fresh
     * enough; every other outcome returns null, with the reason left in status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistFile();
        try {
            // The time is taken before loading, so the time spent reading the file does not count
            // toward the age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;
                // Example: with maxAge 86400000 and a file stamped 90000000 ms before now, age is
                // 90000000, which exceeds maxAge, so the status is STALE and no playlist is
                // returned; a timestamp after now gives a negative age and is also STALE. With
                // maxAge 0 neither test applies.
                if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is notified here, before onHandleIntent checks for
                    // cancellation.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException fnfe) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Both callers rely on this method to set the final status and send the matching SAVED or
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            // Needed when called from an expand, where the status until now was EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a cancel now sees this save; it and onDestroy skip it
            // while status is SAVING.
            loader = new Playlist.PlaylistFile(playlist);
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here keeps the success path away from the error handling below.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // Reached for a null playlist, a null or empty name, or a failed write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The current status goes into every error, so receivers can tell cancellation, missing files
     * and failures apart; the filename and ID are added only when given.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
