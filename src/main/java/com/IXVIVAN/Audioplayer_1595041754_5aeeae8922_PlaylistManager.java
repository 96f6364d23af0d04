/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests take effect at once in onStartCommand on the main thread. Each request
 * moves a status through setStatus, which keeps it in a field and also commits it to shared
 * preferences, so readStatus and the is... helpers can query it from any ContextWrapper. Results
 * go out as local broadcasts carrying the filename, playlist id or status name. A static current
 * playlist is replaced when a loaded or expanded broadcast is sent, and expand and save both work
 * from it.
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

public class Audioplayer_1595041754_5aeeae8922_PlaylistManager extends IntentService
{
    private static final String ACTION_LOAD = "com.IXVIVAN.Audioplayer_1595041754_5aeeae8922.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.IXVIVAN.Audioplayer_1595041754_5aeeae8922.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.IXVIVAN.Audioplayer_1595041754_5aeeae8922.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.IXVIVAN.Audioplayer_1595041754_5aeeae8922.PlaylistManager.action.CANCEL";

    /**
     * Local broadcasts sent through broadcastManager; every one carries the default category.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.IXVIVAN.Audioplayer_1595041754_5aeeae8922.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.IXVIVAN.Audioplayer_1595041754_5aeeae8922.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.IXVIVAN.Audioplayer_1595041754_5aeeae8922.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.IXVIVAN.Audioplayer_1595041754_5aeeae8922.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.IXVIVAN.Audioplayer_1595041754_5aeeae8922.PlaylistManager.broadcast.ERROR";

    /**
     * EXTRA_FILENAME is read from requests and echoed back in broadcasts; EXTRA_STATUS and
     * EXTRA_PLAYLIST_ID are only put into broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Freshness limit for loads whose intent has no max-age extra: 24 × 60 × 60 × 1000 =
     * 86,400,000 ms, one day; createLoadIntent sets 0 instead, which turns the age check off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Preferences file that keeps the last status, so it can be read without a running service.
     */
    private static final String PREFS_NAME = "com.IXVIVAN.Audioplayer_1595041754_5aeeae8922.PlaylistManager";
    private static final String PREF_KEY_PLAYLIST_MANAGER_STATUS = "STATUS";

    private static final String ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595041754_5aeeae8922.PlaylistManager.";

    /**
     * Static, so it is shared by every instance and by other classes through the accessors;
     * written by setCurrentPlaylist and the loaded and expanded broadcasts, read by expand and
     * save.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and may change these
     * while onHandleIntent works on the worker thread; each load and save puts a new object here.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Nothing in this class clears it, so after a cancel request every later load or expand
     * handled by this instance ends as cancelled; saves do not look at it.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    /**
     * Holds the status last passed to setStatus; error and not-loaded broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1595041754_5aeeae8922_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1595041754_5aeeae8922_PlaylistManager.class.getSimpleName());
    }

    /**
     * Lets other classes install the playlist that a later expand or save request works on.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        Audioplayer_1595041754_5aeeae8922_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return Audioplayer_1595041754_5aeeae8922_PlaylistManager.currentPlaylist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Obtained here because it needs the service's Context, which the constructor does not yet
        // have; every broadcast helper depends on it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While a save is in progress the file is left alone so the write is not marked cancelled;
        // otherwise a file that is loading or saving is flagged CANCELLED by setting its state
        // directly.
        if (this.status != PlaylistStatus.SAVING)
        {
            if (this.playlistFile != null && (this.playlistFile.isLoading() || this.playlistFile.isSaving()))
            {
                this.playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }

        // The expander is cancelled only while pending or running.
        if (this.playlistExpander != null &&
            (this.playlistExpander.isPending() || this.playlistExpander.isRunning()))
        {
            this.playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread as each intent arrives, before it is queued, so a cancel acts
        // even while onHandleIntent is busy with an earlier request.
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action))
            {
                this.cancelled = true;

                // Same rule as in onDestroy: the file is not marked cancelled while the status is
                // SAVING.
                if (this.playlistFile != null && status != PlaylistStatus.SAVING)
                {
                    this.playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }

                if (this.playlistExpander != null)
                {
                    this.playlistExpander.cancel();
                }

                // Asks the service to stop, which leads to onDestroy and its own cancel checks.
                this.stopSelf();
            }
        }

        // Every intent, cancel included, is still passed on, so IntentService queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                // LOADING is committed before the filename check, so isLoadingOrExpanding reports
                // true from here on.
                this.setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                              DEFAULT_MAX_AGE_MILLISECS);

                // A null or empty filename ends with ERROR_LOADING and an error broadcast, and the
                // file is never opened.
                if (filename == null || "".equals(filename))
                {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);

                    return;
                }

                // Null unless the file was read, was fresh and was converted; the reason for a
                // null result is left in status.
                final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);

                // A cancel may arrive from the main thread during the load, so all three cancel
                // signals are checked before any result is sent; the expander one can only be set
                // by an earlier expand in this instance.
                if (this.cancelled ||
                    (this.playlistFile != null && this.playlistFile.isCancelled()) ||
                    (this.playlistExpander != null && this.playlistExpander.isCancelled()))
                {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);

                    return;
                }

                // A loaded playlist becomes current inside broadcastPlaylistLoaded; otherwise the
                // not-loaded broadcast carries the status set in loadPlaylist, such as STALE,
                // NOT_FOUND or ERROR_LOADING.
                if (playlist != null)
                {
                    this.broadcastPlaylistLoaded(playlist, filename);
                }
                else
                {
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);

                    i.putExtra(EXTRA_STATUS, this.status.name());
                    i.putExtra(EXTRA_FILENAME, filename);

                    this.broadcastManager.sendBroadcast(i);
                }

                return;
            }

            if (ACTION_EXPAND.equals(action))
            {
                this.setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local, so the rest of this branch uses one playlist even if
                // setCurrentPlaylist runs meanwhile.
                final Playlist currentPlaylist = Audioplayer_1595041754_5aeeae8922_PlaylistManager.currentPlaylist;

                if (currentPlaylist == null)
                {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);

                    return;
                }

                // Each id is passed straight to getStringArray, so the caller must supply all
                // four; a missing extra becomes 0.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving is skipped for an empty filename; a null filename with the flag set still
                // reaches savePlaylist, which rejects it with ERROR_SAVING.
                final boolean save = "".equals(filename) ? false :
                           intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist playlist = null;

                if (this.cancelled)
                {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, currentPlaylist.id);

                    return;
                }
                else if (currentPlaylist != null)
                {
                    final Resources r = this.getResources();

                    if (r != null)
                    {
                        // The expander copies id, name, description, artist, album and artwork
                        // from the current playlist, so only the track arrays come from resources;
                        // it is kept in a field so a cancel can reach it.
                        this.playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);

                        final String[] files       = r.getStringArray(filesResId);
                        final String[] titles      = r.getStringArray(titlesResId);
                        final String[] descs       = r.getStringArray(descriptionsResId);
                        final String[] trackTypes  = r.getStringArray(trackTypesResId);

                        this.playlistExpander.description = currentPlaylist.description;
                        this.playlistExpander.artist = currentPlaylist.artist;
                        this.playlistExpander.album = currentPlaylist.album;
                        this.playlistExpander.artwork = currentPlaylist.artwork;

                        playlist = this.playlistExpander.expand(files, titles, descs, trackTypes).build();
                    }
                }

                // A cancel during expand is reported in place of the result, even when build
                // returned a playlist.
                if (this.playlistExpander != null && this.playlistExpander.isCancelled())
                {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, currentPlaylist.id);

                    return;
                }

                if (playlist != null)
                {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // The service is told about the expanded playlist, and the broadcast below makes
                    // it current.
                    AudioService.onPlaylistExpanded(playlist);
                    this.broadcastPlaylistExpanded(playlist);

                    // The save runs after the broadcast and moves status on through SAVING to
                    // SAVED or ERROR_SAVING, so the stored status ends as the save result rather
                    // than EXPANDED.
                    if (save)
                    {
                        this.savePlaylist(playlist, filename);
                    }
                }
                else
                {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, currentPlaylist.id);
                }

                return;
            }

            if (ACTION_SAVE.equals(action))
            {
                this.setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current when the request is handled, not when it was
                // sent.
                final Playlist playlist = Audioplayer_1595041754_5aeeae8922_PlaylistManager.currentPlaylist;

                this.savePlaylist(playlist, filename);

                return;
            }

            if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        // A new file object for each load, kept in the field so onStartCommand and onDestroy can
        // mark it cancelled.
        this.playlistFile = new Playlist.PlaylistFile();
        Playlist playlist = null;

        if (this.playlistFile != null)
        {
            try
            {
                // The time is taken before load, so age is measured from the start of the load.
                final long now = System.currentTimeMillis();
                this.playlistFile.load(this, filename);

                // A cancelled file sets no status here, leaving LOADING for the cancel check in
                // onHandleIntent to replace.
                if (!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed())
                {
                    final long ageMillis = now - this.playlistFile.savedAtMillis;
                    // With the default limit of 86,400,000: saved 2 hours ago gives age 7,200,000,
                    // fresh; saved 25 hours ago gives 90,000,000, stale; a save time in the future
                    // gives a negative age, stale. A limit of 0 or less accepts any age.
                    final boolean isFresh = (maxAgeMillis <= 0) || (ageMillis >= 0 && ageMillis <= maxAgeMillis);

                    if (isFresh)
                    {
                        playlist = this.playlistFile.toPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (this.playlistFile.hasFailed())
                {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file gets NOT_FOUND rather than ERROR_LOADING.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // Guard shared by save requests and by expand with save; it sends an error broadcast
        // without touching playlistFile.
        if (playlist == null || filename == null || "".equals(filename))
        {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);

            return;
        }

        this.setStatus(PlaylistStatus.SAVING);

        // The file replaces any earlier one in the field; while status is SAVING, cancel requests
        // and onDestroy leave it alone.
        this.playlistFile = new Playlist.PlaylistFile(playlist);


        try
        {
            this.playlistFile.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastSaved(filename);
        }
        catch (IOException e)
        {
            e.printStackTrace();

            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, keeping the field and the stored copy in step.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        this.putStatus(PREF_KEY_PLAYLIST_MANAGER_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status)
    {
        final SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME,
                                                                  Context.MODE_PRIVATE);
        // When preferences or the editor are unavailable, the status is kept only in the field.
        if (prefs == null)
        {
            return;
        }

        final SharedPreferences.Editor prefsEditor = prefs.edit();

        if (prefsEditor == null)
        {
            return;
        }

        prefsEditor.putString(key, status.name());
        // commit writes before returning, so a readStatus call made right after sees the new
        // value.
        prefsEditor.commit();
    }

    static PlaylistStatus readStatus(ContextWrapper c)
    {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME,
                                                                  Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_PLAYLIST_MANAGER_STATUS))
        {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_PLAYLIST_MANAGER_STATUS,
                                                            PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * These helpers read the stored status, not the field, so they work from any component without
     * a service instance.
     */
    static boolean isExpanding(ContextWrapper c)
    {
        return readStatus(c) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper c)
    {
        final PlaylistStatus status = readStatus(c);

        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper c)
    {
        final PlaylistStatus status = readStatus(c);

        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 makes every file that is read without failure count as fresh.
     */
    static Intent createLoadIntent(Context c, String filename)
    {
        final Intent i = new Intent(ACTION_LOAD, null, c, Audioplayer_1595041754_5aeeae8922_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return i;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename)
    {
        if (playlist != null)
        {
            final Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_LOADED);
            i.addCategory(Intent.CATEGORY_DEFAULT);

            // The shared playlist changes here together with the loaded broadcast, so it is only
            // replaced by a load that was not cancelled.
            Audioplayer_1595041754_5aeeae8922_PlaylistManager.currentPlaylist = playlist;

            i.putExtra(EXTRA_FILENAME, filename);
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            this.broadcastManager.sendBroadcast(i);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        if (playlist != null)
        {
            final Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
            i.addCategory(Intent.CATEGORY_DEFAULT);

            // Same as for loading: the expanded playlist becomes current just before its broadcast
            // is sent.
            Audioplayer_1595041754_5aeeae8922_PlaylistManager.currentPlaylist = playlist;

            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            this.broadcastManager.sendBroadcast(i);
        }
    }

    private void broadcastSaved(String filename)
    {
        final Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.putExtra(EXTRA_FILENAME, filename);

        this.broadcastManager.sendBroadcast(i);
    }

    private void broadcastError(String filename, String playlistId)
    {
        final Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);

        // The status name at send time, for example ERROR_SAVING or CANCELLED_EXPANDING; filename
        // and id are added only when non-null, so receivers must allow either to be absent.
        i.putExtra(EXTRA_STATUS, this.status.name());

        if (filename != null)
        {
            i.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        this.broadcastManager.sendBroadcast(i);
    }

    /**
     * Every action and broadcast string in this class starts with this prefix; the extra keys use
     * a different one.
     */
    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }
}
