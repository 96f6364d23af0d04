/*
 * Background service that loads, expands and saves one shared playlist, handling queued intents
 * one at a time, and reports each outcome as a local broadcast. onHandleIntent dispatches on the
 * intent action to loadPlaylist, the expander or savePlaylist. Each step records a PlaylistStatus
 * both in a field and in shared preferences, where the static readStatus helpers read it back. The
 * last loaded or expanded playlist sits in a static field: expand and save read it, and the loaded
 * and expanded broadcasts update it. Cancellation arrives through onStartCommand on the main
 * thread and reaches the worker thread through volatile fields.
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

public class AudioplayerPlaylistManager extends IntentService
{
    private static final String LOGTAG          = "Audioplayer_1595036915_aea47d6d2c_PlaylistManager";
    private static final String SHAREDPREFNAME  = "com.IXVIVAN.Audioplayer_1595036915_aea47d6d2c.PlaylistManager";
    private static final String ACTIONPREFIX    = "com.IXVIVAN.Audioplayer_1595036915_aea47d6d2c.PlaylistManager.";
    private static final String EXTRAPREFIX     = "com.IXVIVAN.PlaylistManager.";
    private static final String ACTION_LOAD     = ACTIONPREFIX+"action.LOAD";
    private static final String ACTION_SAVE     = ACTIONPREFIX+"action.SAVE";
    private static final String ACTION_EXPAND   = ACTIONPREFIX+"action.EXPAND";
    private static final String ACTION_CANCEL   = ACTIONPREFIX+"action.CANCEL";

    private static final String EXTRA_FILENAME              = EXTRAPREFIX+"extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLIS        = EXTRAPREFIX+"extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID          = EXTRAPREFIX+"extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID         = EXTRAPREFIX+"extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID   = EXTRAPREFIX+"extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID    = EXTRAPREFIX+"extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS                = EXTRAPREFIX+"extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID           = EXTRAPREFIX+"extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING  = EXTRAPREFIX+"extra.SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PLAYLIST_LOADED   = ACTIONPREFIX+"broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTIONPREFIX+"broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTIONPREFIX+"broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED    = ACTIONPREFIX+"broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR             = ACTIONPREFIX+"broadcast.ERROR";

    /**
     * Key under which writeStatus stores the status name in the SHAREDPREFNAME preferences file;
     * readStatus reads the same key.
     */
    private static final String PREF_STATUS                 = "STATUS";

    private volatile Playlist.PlaylistFile          storage;    // accessed by both service thread & event thread
    private volatile Playlist.PlaylistExpander      expander;   // accessed by both service thread & event thread
    /**
     * Holds the last value given to setStatus; onStartCommand and onDestroy read it on the main
     * thread so that they never mark storage cancelled during a save.
     */
    private volatile PlaylistStatus                 status      = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent and checked by the load and expand branches; nothing in this class
     * clears it, so it stays set for the rest of this service instance's life.
     */
    private volatile boolean                        cancelled   = false;

    private LocalBroadcastManager  broadcaster;         // needs to only be set-once otherwise synchronization will be needed

    /**
     * Process-wide playlist set by the loaded and expanded broadcasts just before they send, and
     * read by expand and save, so those actions work on whatever was last loaded or expanded.
     */
    private static Playlist loadedPlaylist;

    static void setLoadedPlaylist(Playlist playlist) { loadedPlaylist = playlist; }

    static Playlist getLoadedPlaylist() { return loadedPlaylist; }

    public static String getActionPrefix()
    {
        return ACTIONPREFIX;
    }

    /**
     * Default no-arg constructor that IntentService requires
     */
    public AudioplayerPlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super(LOGTAG);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // onCreate runs before the first intent is delivered, so every broadcast helper finds this
        // set.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * called when the service is destroyed
     */
    @Override
    public void onDestroy()
    {
        // if we're currently loading or expanding then try to cancel it gracefully before moving on to destroy
        if ((this.status != PlaylistStatus.SAVING) &&
            ((this.storage != null) && (this.storage.isLoading() || this.storage.isPending())))
        {
            // Only the loader state changes here; loadPlaylist and onHandleIntent test
            // storage.isCancelled() once the load returns.
            this.storage.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }

        if ((this.expander != null) && (this.expander.isExpanding() || this.expander.isPending()))
        {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * called each time an intent is received by this IntentService
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread when the intent arrives, before it joins the IntentService
        // queue, so a cancel can reach a load or expand that the worker thread is still running.
        if ((intent != null) &&
            ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;

            if (this.storage != null && status != PlaylistStatus.SAVING)
            {
                this.storage.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }

            if (this.expander != null)
            {
                this.expander.cancel();
            }

            // stopSelf asks the system to stop the service, which leads to onDestroy and its own
            // cancel checks.
            stopSelf();
        }

        // The cancel intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starting point for commands sent to the IntentService
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                this.setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the maximum age defaults to one day: 1000 * 60 * 60 * 24 =
                // 86,400,000 ms. createLoadIntent always sets 0, which turns the age check off.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, (1000 * 60 * 60 * 24));

                if ((filename != null) &&
                    !"".equals(filename))
                {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                    // Any of three cancel signals discards the result: the service flag, a storage
                    // state set from onStartCommand or onDestroy, or a cancelled expander left
                    // from an earlier expand.
                    if ((!this.cancelled) &&
                        ((this.storage == null) || !this.storage.isCancelled()) &&
                        ((this.expander == null) || !this.expander.isCancelled()))
                    {
                        if (loadedPlaylist != null)
                        {
                            this.broadcastPlaylistLoaded(loadedPlaylist, filename);
                        }
                        else
                        {
                            // The status that loadPlaylist left, such as STALE, NOT_FOUND or
                            // ERROR_LOADING, goes out with this broadcast.
                            this.broadcastPlaylistNotLoaded(filename);
                        }
                    }
                    else
                    {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                }
                else
                {
                    // A null or empty filename means nothing is read.
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                this.setStatus(PlaylistStatus.EXPANDING);

                // Expansion uses the static playlist, so an earlier load or expand in this process
                // must have set it.
                Playlist playlist = getLoadedPlaylist();

                Playlist expansion = null;

                if (playlist != null)
                {
                    String playlistId = playlist.id;

                    // A missing resource id extra reads as 0.
                    int filesResId          = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId         = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId   = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId     = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename         = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expanding needs both the flag and a filename that is not empty;
                    // a null filename passes this test, but savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfterExpand = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // This is checked before the expander is created, so a cancel that arrived
                    // earlier skips the resource reads and returns directly.
                    if (this.cancelled)
                    {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                        return;
                    }
                    else
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // The expander is stored in the field before expanding, so
                            // onStartCommand or onDestroy can cancel it from the main thread while
                            // the expand runs.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            String[] fileset        = resources.getStringArray(filesResId);
                            String[] titleset       = resources.getStringArray(titlesResId);
                            String[] descriptionset = resources.getStringArray(descriptionsResId);
                            String[] trackTypeset   = resources.getStringArray(trackTypesResId);

                            // These attributes are copied from the loaded playlist so the built
                            // expansion keeps them.
                            this.expander.version = playlist.version;
                            this.expander.options = playlist.options;
                            this.expander.description = playlist.description;
                            this.expander.metadata = playlist.metadata;

                            expansion = this.expander.expand(fileset, titleset, descriptionset, trackTypeset).build();
                        }
                    }

                    // When getResources() returns null, expansion stays null and this ends in
                    // ERROR_EXPANDING unless the expander is cancelled.
                    if ((this.expander == null) || !this.expander.isCancelled())
                    {
                        if (expansion != null)
                        {
                            // The order is status, then AudioService, then the broadcast that also
                            // replaces the static playlist with the expansion, and only then the
                            // optional save; a save failure therefore follows an EXPANDED
                            // broadcast that has already gone out.
                            this.setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expansion);
                            this.broadcastPlaylistExpanded(expansion);

                            if (saveAfterExpand)
                            {
                                this.savePlaylist(expansion, filename);
                            }
                        }
                        else
                        {
                            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                            this.broadcastError(null, playlistId);
                        }
                    }
                    else
                    {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else
                {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                this.setStatus(PlaylistStatus.SAVING);

                // The static playlist is saved; savePlaylist reports ERROR_SAVING when none is
                // loaded or the filename is null or empty.
                Playlist playlist = getLoadedPlaylist();
                String filename   = intent.getStringExtra(EXTRA_FILENAME);

                this.savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // handled in onStartCommand so we can act prior to onHandleIntent
            }
        }
    }

    /**
     * This method encapsulates the per-ACTION_LOAD handling code for the intent
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;

        // A new loader is created for every load, so the cancel paths always see the current one
        // through the volatile field.
        storage = new Playlist.PlaylistFile();
        try
        {
            // The start time is taken before the read, so time spent loading does not count toward
            // the age.
            long loadStartMillis = System.currentTimeMillis();

            // load the playlist from storage
            storage.load(this, filename);

            // if a load was cancelled then leave the loaded playlist untouched
            if (!storage.isCancelled() &&
                !storage.hasFailed())
            {
                // check for too much age on the playlist from storage
                long cachedAgeMillisecs = loadStartMillis - storage.timestamp;
                // Age is checked only when maxAgeMillisecs is positive. Example: a start of
                // 1,000,000 and a timestamp of 400,000 give an age of 600,000 ms, which is fresh
                // under the one-day default. A timestamp later than the start gives a negative age
                // and counts as stale. A stale file yields no playlist.
                if ((maxAgeMillisecs > 0) &&
                    ((cachedAgeMillisecs < 0) || (cachedAgeMillisecs > maxAgeMillisecs)))
                {
                    this.setStatus(PlaylistStatus.STALE);
                }
                else
                {
                    // always check/create data items before exiting here
                    playlist = storage.createPlaylist(this);
                    // FRESH is set only after createPlaylist returns, and AudioService receives
                    // the playlist before onHandleIntent broadcasts it.
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            else if (storage.hasFailed())
            {
                // A cancelled load matches neither branch and keeps LOADING; onHandleIntent then
                // sets CANCELLED_LOADING.
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // produce NOT_FOUND instead of ERROR_LOADING.
            this.setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e)
        {
            e.printStackTrace();

            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * This method encapsulates the per-ACTION_SAVE handling code for the intent
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename is rejected before storage is touched.
        if ((playlist == null) ||
            (filename == null) || "".equals(filename))
        {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
            return;
        }

        // While the status is SAVING, onStartCommand and onDestroy do not mark storage cancelled
        // as the file is written.
        this.setStatus(PlaylistStatus.SAVING);

        // The load storage is replaced by a loader wrapping the playlist to save.
        storage = new Playlist.PlaylistFile(playlist);
        try
        {
            storage.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastSaved(filename);
            filename = null;    // mark success
        }
        catch (IOException e)
        {
            // An IOException from save skips both the SAVED status and the clearing of filename,
            // so the check below reports the failure with the original name.
            e.printStackTrace();
        }

        if (filename != null)   // if still set indicates failure
        {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    /**
     * Every state change goes through here, updating the volatile field for this instance and the
     * preferences for readers that have only a Context.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        this.writeStatus(PREF_STATUS, status);
    }

    private void writeStatus(String keyName, PlaylistStatus status)
    {
        SharedPreferences status_pref = this.getSharedPreferences(SHAREDPREFNAME,Context.MODE_PRIVATE);
        if (status_pref != null)
        {
            SharedPreferences.Editor status_editor = status_pref.edit();
            if (status_editor != null)
            {
                status_editor.putString(keyName, status.name());
                // commit() stores the change before returning, so a readStatus that follows sees
                // the new value.
                status_editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN until a status has been written. A stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences status_pref = ctx.getSharedPreferences(SHAREDPREFNAME,Context.MODE_PRIVATE);
        if ((status_pref != null) &&
            status_pref.contains(PREF_STATUS))
        {
            status = PlaylistStatus.valueOf(status_pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * These helpers read the stored status, so they reflect the last setStatus and need no
     * reference to a running service.
     */
    static boolean isExpanding(ContextWrapper ctx)
    {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper ctx)
    {
        PlaylistStatus status = readStatus(ctx);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx)
    {
        PlaylistStatus status = readStatus(ctx);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The playlist is set before sendBroadcast, so receivers that call getLoadedPlaylist get
        // this playlist.
        setLoadedPlaylist(playlist);

        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistNotLoaded(String filename)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status that loadPlaylist left lets receivers tell a stale file from a missing or
        // unreadable one.
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The expansion replaces the loaded playlist, so later expand or save intents work on it.
        setLoadedPlaylist(playlist);

        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved(String filename)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status is always attached; the filename and playlist id are attached only when they
        // are not null.
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    static Intent createLoadIntent(final Context context, String filename)
    {
        // create an intent to start the service loading the given playlist file
        Intent serviceIntent = new Intent(ACTION_LOAD,
                                            null,
                                            context,
                                            AudioplayerPlaylistManager.class);
        serviceIntent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 makes loadPlaylist skip the age check, so a load started from this
        // intent never reports STALE.
        serviceIntent.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);

        return serviceIntent;
    }
}
