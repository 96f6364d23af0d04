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
 * This class' purpose is to manage
 * playlist-related tasks (loading,
 * expanding, saving).
 * <p/>
 * The preferred way to run a loading task is to
 * create an intent with a prior call to createLoadIntent, like so:
 * <p/>
 * ...
 * Intent loadIntent = Audioplayer_1595042551_00d37dab55_PlaylistManager.createLoadIntent(this, filename);
 * startService(loadIntent);
 * ...
 */
public class Audioplayer_1595042551_00d37dab55_PlaylistManager extends IntentService {

    /**
     * Action strings are matched with equals in onStartCommand and onHandleIntent, so any change
     * here must keep the senders in step.
     */
    private static final String sACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595042551_00d37dab55.PlaylistManager.";
    private static final String sACTION_LOAD = sACTION_PREFIX + "action.LOAD";
    private static final String sACTION_EXPAND = sACTION_PREFIX + "action.EXPAND";
    private static final String sACTION_SAVE = sACTION_PREFIX + "action.SAVE";
    private static final String sACTION_CANCEL = sACTION_PREFIX + "action.CANCEL";

    /**
     * Extras use a shorter prefix than actions and broadcasts, so receivers must read them through
     * these constants and not rebuild the names.
     */
    private static final String sEXTRA_PREFIX = "com.IXVIVAN.PlaylistManager.extra.";
    private static final String sEXTRA_FILENAME = sEXTRA_PREFIX + "FILENAME";
    private static final String sEXTRA_MAX_AGE_MILLISECS = sEXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String sEXTRA_PLAYLIST_ID = sEXTRA_PREFIX + "PLAYLIST_ID";
    private static final String sEXTRA_FILES_RES_ID = sEXTRA_PREFIX + "FILES_RES_ID";
    private static final String sEXTRA_TITLES_RES_ID = sEXTRA_PREFIX + "TITLES_RES_ID";
    private static final String sEXTRA_DESCRIPTIONS_RES_ID = sEXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String sEXTRA_TRACK_TYPES_RES_ID = sEXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String sEXTRA_SAVE_AFTER_EXPANDING = sEXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String sEXTRA_STATUS = sEXTRA_PREFIX + "STATUS";

    private static final String sBROADCAST_PREFIX = "com.IXVIVAN.Audioplayer_1595042551_00d37dab55.PlaylistManager.broadcast.";
    public static final String sBROADCAST_PLAYLIST_LOADED = sBROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String sBROADCAST_PLAYLIST_EXPANDED = sBROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String sBROADCAST_PLAYLIST_SAVED = sBROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String sBROADCAST_ERROR = sBROADCAST_PREFIX + "ERROR";
    public static final String sBROADCAST_PLAYLIST_NOT_LOADED = sBROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    private static final String sPREFS_FILENAME = "com.IXVIVAN.Audioplayer_1595042551_00d37dab55.PlaylistManager";
    private static final String sPREF_STATUS = "STATUS";

    /**
     * Static so the playlist outlives each service instance; it is shared by every caller in the
     * process and replaced only on a successful load or expansion.
     */
    private static Playlist sCurrentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

    // Local broadcast manager
    private LocalBroadcastManager mBroadcastManager;

    // Playlist loading/expanding support
    private volatile Playlist.PlaylistFile mLoader;
    private volatile Playlist.PlaylistExpander mExpander;
    private volatile boolean mCancelled;

    /**
     * <p/>
     * {@inheritDoc}
     */
    public Audioplayer_1595042551_00d37dab55_PlaylistManager() {
        super("Audioplayer_1595042551_00d37dab55_PlaylistManager");
    }

    /**
     * Save and publish a newly retrieved playlist instance
     *
     * @param playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        sCurrentPlaylist = playlist;
    }

    /**
     * Retrieve the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    /**
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // A save in progress is left running so the file is not left half written; only loads, and
        // saves started outside the SAVING status, are cancelled.
        if (mStatus != PlaylistStatus.SAVING && mLoader != null && (mLoader.isLoading() || mLoader.isSaving())) {
            mLoader.state = Playlist.PlaylistFile.State.CANCELLED;
        }
        if (mExpander != null && (mExpander.isRunning() || mExpander.isPending())) {
            mExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check for an explicit cancel action
        if (intent != null && sACTION_CANCEL.equals(intent.getAction())) {
            // This runs on the main thread before the intent is queued, so it can interrupt work
            // already running in onHandleIntent. The flag is never reset, so every later load or
            // expand handled by this instance reports as cancelled.
            mCancelled = true;
            if (mLoader != null && mStatus != PlaylistStatus.SAVING) {
                mLoader.state = Playlist.PlaylistFile.State.CANCELLED;
            }
            if (mExpander != null) {
                mExpander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed on and reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * <p/>
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Perform the action according to the request
        if (intent != null) {
            final String action = intent.getAction();
            if (sACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(sEXTRA_FILENAME);
                // With no extra the default is one day, 24 * 3600 * 1000 = 86400000 ms;
                // createLoadIntent always passes 0, which means no age limit.
                final long maxAgeMillisecs = intent.getLongExtra(sEXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
                final boolean dataAvailable = (filename != null && !"".equals(filename));
                if (!dataAvailable) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked before the null result, so a cancelled load reports
                    // CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
                    if (mCancelled
                            || (mLoader != null && mLoader.isCancelled())
                            || (mExpander != null && mExpander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null) {
                        // Broadcast the notification that the playlist could not be loaded
                        final Intent broadcast = new Intent();
                        broadcast.setAction(sBROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // mStatus holds the reason set by loadPlaylist, such as STALE, NOT_FOUND
                        // or ERROR_LOADING.
                        broadcast.putExtra(sEXTRA_STATUS, mStatus.name());
                        broadcast.putExtra(sEXTRA_FILENAME, filename);
                        mBroadcastManager.sendBroadcast(broadcast);
                    }
                    else if (playlist != null) {
                        // Broadcast the fact that a new playlist is loaded
                        final Intent broadcast = new Intent();
                        broadcast.setAction(sBROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced only when a load succeeds, so a failed
                        // load keeps the previous one.
                        sCurrentPlaylist = playlist;
                        broadcast.putExtra(sEXTRA_FILENAME, filename);
                        broadcast.putExtra(sEXTRA_PLAYLIST_ID, playlist.id);
                        mBroadcastManager.sendBroadcast(broadcast);
                    }
                }
            }
            else if (sACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Check if the current playlist is available
                final Playlist playlist = sCurrentPlaylist;
                if (playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    // We have a current playlist that needs expanding
                    final String playlistId = playlist.id;
                    // An id of 0 is not a valid resource, so getStringArray throws when an id
                    // extra is missing.
                    final int filesId = intent.getIntExtra(sEXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(sEXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(sEXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(sEXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(sEXTRA_FILENAME);
                    // A null filename still passes this test; savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    final boolean save = (!"".equals(filename)
                            && intent.getBooleanExtra(sEXTRA_SAVE_AFTER_EXPANDING, false));
                    final Playlist expandedPlaylist;
                    if (mCancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else {
                        final Resources res = (playlist != null) ? this.getResources() : null;
                        if (res != null) {
                            mExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            final String[] files = res.getStringArray(filesId);
                            final String[] titles = res.getStringArray(titlesId);
                            final String[] descriptions = res.getStringArray(descriptionsId);
                            final String[] trackTypes = res.getStringArray(trackTypesId);
                            mExpander.description = playlist.description;
                            mExpander.image = playlist.image;
                            mExpander.creator = playlist.creator;
                            mExpander.info = playlist.info;
                            expandedPlaylist = mExpander
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        } else {
                            expandedPlaylist = null;
                        }
                    }
                    // Check if the expander says the expansion is cancelled
                    if (mExpander != null && mExpander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // Hand the expanded playlist to the audio service
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        // Broadcast the fact that expansion is complete
                        final Intent broadcast = new Intent();
                        broadcast.setAction(sBROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is swapped before the broadcast, so receivers
                        // reading getCurrentPlaylist see the expanded one.
                        sCurrentPlaylist = expandedPlaylist;
                        broadcast.putExtra(sEXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        mBroadcastManager.sendBroadcast(broadcast);
                        // Save the playlist after expansion if applicable
                        if (save) {
                            // Saving runs on the same worker thread, so status moves from EXPANDED
                            // to SAVING and then to SAVED or ERROR_SAVING.
                            this.savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }
            else if (sACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current when the intent is handled, not when it was
                // sent.
                final Playlist playlist = sCurrentPlaylist;
                final String filename = intent.getStringExtra(sEXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (sACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Load a playlist from a file
     *
     * @param filename
     * @param maxAgeMillisecs        Maximum number of milliseconds old the file should be, or
     *                               0 to load it regardless of age
     * @return The loaded playlist, or null if the load was not
     * successful
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        mLoader = new Playlist.PlaylistFile();
        try {
            // The time is taken before loading, so the time spent reading the file does not
            // count toward the file's age.
            final long now = System.currentTimeMillis();
            mLoader.load(this, filename);
            if (mLoader.isCancelled() || mLoader.hasFailed()) {
                // The loader has been interfered with
                if (mLoader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } else {
                final long millisecsOld = now - mLoader.timestamp;
                // A negative age, meaning a timestamp in the future, counts as stale unless
                // the limit is 0 or less. For example, with a limit of 86400000, a file
                // 90000000 ms old is stale.
                final boolean carryOn = (maxAgeMillisecs <= 0 ||
                        (millisecsOld >= 0 && millisecsOld <= maxAgeMillisecs));
                if (!carryOn) {
                    this.setStatus(PlaylistStatus.STALE);
                } else {
                    // Only a fresh file becomes a playlist; a stale one returns null with
                    // status STALE.
                    playlist = mLoader.toPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException ex) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ex) {
            // Any other I/O failure returns null with status ERROR_LOADING; no exception
            // leaves this method.
            ex.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Store a playlist object to a file
     *
     * @param playlist
     * @param filename
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        final boolean dataAvailable = (playlist != null && filename != null && !"".equals(filename));
        if (!dataAvailable) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            this.setStatus(PlaylistStatus.SAVING);
            // mLoader is replaced here, so onDestroy and cancel see the saver; both leave it alone
            // while the status is SAVING.
            if ((mLoader = new Playlist.PlaylistFile(playlist)) != null) {
                boolean saved = false;
                try {
                    mLoader.save(this, filename);
                    saved = true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                if (!saved) {
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
                else {
                    this.setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                }
            }
        }
    }

    /**
     * Set the current status
     *
     * @param status
     */
    private void setStatus(PlaylistStatus status) {
        // Each status change is written with commit(), a synchronous disk write on the worker
        // thread, so other components can read it with loadStatus even when this service is not
        // running.
        mStatus = status;
        saveStatus(sPREF_STATUS, status);
    }

    /**
     * Save a playlist status object to the preferences
     *
     * @param key
     * @param value
     */
    private void saveStatus(String key, PlaylistStatus value) {
        final SharedPreferences pref = this.getSharedPreferences(sPREFS_FILENAME, MODE_PRIVATE);
        if (pref != null) {
            final SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Load a playlist status from the preferences
     *
     * @param ctx
     * @return The loaded value
     */
    static PlaylistStatus loadStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        PlaylistStatus def = PlaylistStatus.UNKNOWN;
        SharedPreferences pref;
        pref = ctx.getSharedPreferences(sPREFS_FILENAME, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(sPREF_STATUS)) {
            final String name = pref.getString(sPREF_STATUS, def.name());
            // valueOf throws IllegalArgumentException if the stored name no longer matches a
            // PlaylistStatus constant, so renaming a constant breaks reading old preferences.
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    /**
     * Check if it's likely that a playlist is currently being expanded
     *
     * @param ctx
     * @return true or false
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // This reads the last saved status, which stays EXPANDING if the process died during
        // expansion; that is why the result is only "likely".
        final PlaylistStatus status = loadStatus(ctx);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Check if it's likely that a playlist is currently being loaded or expanded
     *
     * @param ctx
     * @return true or false
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = loadStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Check if it's likely that a playlist is currently being saved or expanded
     *
     * @param ctx
     * @return true or false
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = loadStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Create an intent object to give to the startService() method to load a playlist
     *
     * @param ctx
     * @param filename
     * @return The newly constructed intent object
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        final Intent intent = new Intent(
                sACTION_LOAD,
                null,
                ctx,
                Audioplayer_1595042551_00d37dab55_PlaylistManager.class);
        intent.putExtra(sEXTRA_FILENAME, filename);
        // 0 turns off the age check in loadPlaylist, so a file of any age is loaded.
        intent.putExtra(sEXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Publish a broadcast storing the fact that the playlist has been saved
     *
     * @param filename
     */
    private void broadcastSaved(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(sBROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(sEXTRA_FILENAME, filename);
        mBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Publish a broadcast storing the fact that an error occurred
     *
     * @param filename
     * @param playlistId
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(sBROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // mStatus must be set before this call, because receivers read the failure reason from
        // this extra.
        broadcast.putExtra(sEXTRA_STATUS, mStatus.name());
        if (filename != null) {
            broadcast.putExtra(sEXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(sEXTRA_PLAYLIST_ID, playlistId);
        }
        mBroadcastManager.sendBroadcast(broadcast);
    }

    public static String getActionPrefix() {
        return sACTION_PREFIX;
    }

}
