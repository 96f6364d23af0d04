/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time. LOAD reads a
 * playlist file and keeps it only if its timestamp is young enough. EXPAND builds a new playlist
 * from four string-array resources, taking its metadata from the current one. SAVE writes the
 * current playlist to a file. Each step records a PlaylistStatus in a volatile field and in
 * private SharedPreferences, and results go out as local broadcasts whose names share
 * getActionPrefix. CANCEL is caught in onStartCommand on the main thread, where it flags the
 * loader or expander in flight so the worker reports cancellation.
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

public class Audioplayer_1595037513_d5e2ee58f6_PlaylistManager extends IntentService
{
    /**
     * Written by the worker through setStatus and read on the main thread in onDestroy and
     * onStartCommand, which is why it is volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Static, so it is shared by every instance and by other classes through the accessors below.
     * A successful load or expansion replaces it, and it is the source for EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Holds the reader or writer of the current request so that a cancel coming from the main
     * thread can mark it CANCELLED.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    /**
     * Set only by EXPAND, so during a LOAD it still refers to the last expansion this instance
     * ran.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set to true only by a CANCEL action and never cleared here, so later LOAD and EXPAND
     * requests to the same instance also report cancellation.
     */
    private volatile boolean cancelled;

    public Audioplayer_1595037513_d5e2ee58f6_PlaylistManager() {
        super("Audioplayer_1595037513_d5e2ee58f6_PlaylistManager");
    }

    static void setCurrentPlaylist(final Playlist pl) {
        Audioplayer_1595037513_d5e2ee58f6_PlaylistManager.currentPlaylist = pl;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Created here so that the broadcasts sent from onHandleIntent have a manager, since the
        // worker runs only after onCreate.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Skipped while status is SAVING, so a write started by savePlaylist is not flagged;
        // otherwise an unfinished read is marked CANCELLED for the worker to observe.
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null)) {
            if (playlistFile.isLoading()|| playlistFile.isSaving())
                playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending()|| playlistExpander.isExpanding())
                playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here on the main thread so that it reaches a LOAD or EXPAND already running
            // on the worker; in onHandleIntent it would queue behind that work.
            if ((getActionPrefix()+"action.CANCEL").equals(action)) {
                cancelled = true;
                // A save in progress is not interrupted, only loads.
                if (playlistFile != null && status != PlaylistStatus.SAVING)
                    playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // super.onStartCommand still queues this intent afterwards, and onHandleIntent
                // then treats CANCEL as a no-op.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String action = null;
        Playlist pl = null;
        if (intent != null) {
            action = intent.getAction();
            if ((getActionPrefix()+"action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                // When the extra is absent this defaults to 86400000 ms, which is 24 hours;
                // createLoadIntent passes 0, which loadPlaylist treats as no age limit.
                final long maxAgeMillis = intent.getLongExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty name fails at once. The error broadcast carries the name only
                // when it is empty rather than null.
                if ((filename == null)||("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    pl = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation wins over any result. A playlist read successfully is dropped,
                    // and currentPlaylist is left unchanged, if the service flag, the file state
                    // or the expander says cancelled.
                    if (cancelled || ((playlistFile != null)&&(playlistFile.isCancelled())) || ((playlistExpander != null)&&(playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (pl != null) {
                            final Intent resultIntent = new Intent();
                            resultIntent.setAction(getActionPrefix()+"broadcast.PLAYLIST_LOADED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before broadcasting so that receivers of PLAYLIST_LOADED can
                            // fetch the playlist with getCurrentPlaylist.
                            setCurrentPlaylist(pl);
                            resultIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                            resultIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", pl.id);
                            broadcastManager.sendBroadcast(resultIntent);
                        }
                        else {
                            final Intent resultIntent = new Intent();
                            resultIntent.setAction(getActionPrefix()+"broadcast.PLAYLIST_NOT_LOADED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status left by loadPlaylist tells receivers why nothing was
                            // loaded: STALE, NOT_FOUND, ERROR_LOADING, or FRESH if getPlaylist
                            // returned null.
                            resultIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
                            resultIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(resultIntent);
                        }
                    }
                }
            }
            else if ((getActionPrefix()+"action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read into a local once, so the whole expansion works on one playlist even if
                // currentPlaylist is swapped meanwhile.
                final Playlist plist = currentPlaylist;
                String playlistId = null;
                Playlist newPlaylist = null;
                if (plist != null) {
                    playlistId = plist.id;
                    // A missing extra yields 0, which is not a valid resource id, so callers must
                    // supply all four arrays.
                    final int filesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                    // A null name passes this test, because "".equals(null) is false; savePlaylist
                    // then reports ERROR_SAVING.
                    final boolean save = (!"".equals(filename)) && intent.getBooleanExtra("com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel that arrived before this point skips the resource work entirely,
                    // and the early return leaves playlistExpander from any earlier run in place.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plist.id);
                        return;
                    }
                    else {
                        final Resources r = getResources();
                        if (r != null) {
                            // Assigned before expand runs so that onStartCommand or onDestroy can
                            // cancel it partway through.
                            playlistExpander = new Playlist.PlaylistExpander(plist.id, plist.name);
                            final String[] files = r.getStringArray(filesResId);
                            final String[] titles = r.getStringArray(titlesResId);
                            final String[] descriptions = r.getStringArray(descriptionsResId);
                            final String[] trackTypes = r.getStringArray(trackTypesResId);
                            // Metadata comes from the current playlist; only the tracks come from
                            // the resource arrays.
                            playlistExpander.description = plist.description;
                            playlistExpander.category = plist.category;
                            playlistExpander.imageUrl = plist.imageUrl;
                            playlistExpander.language = plist.language;
                            final Playlist.PlaylistExpander p = playlistExpander.expand(files, titles, descriptions, trackTypes);
                            newPlaylist = p.toPlaylist();
                        }
                    }

                    // Tested before newPlaylist, so a cancelled expansion is reported as
                    // CANCELLED_EXPANDING even if toPlaylist produced a playlist.
                    if ((playlistExpander != null)&&(playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(newPlaylist);
                        final Intent resultIntent = new Intent();
                        resultIntent.setAction(getActionPrefix()+"broadcast.PLAYLIST_EXPANDED");
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(newPlaylist);
                        resultIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
                        broadcastManager.sendBroadcast(resultIntent);
                        // The save runs after the EXPANDED broadcast, so receivers get the new
                        // playlist before it is on disk. savePlaylist then moves status on to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ((getActionPrefix()+"action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds at this moment; a null playlist, or a null
                // or empty name, ends in ERROR_SAVING.
                pl = currentPlaylist;
                final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                savePlaylist(pl, filename);
            }
            else if ((getActionPrefix()+"action.CANCEL").equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Reads the file through a fresh PlaylistFile and returns its playlist only when it is fresh.
     * Otherwise it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist retval = null;
        playlistFile = new Playlist.PlaylistFile();
        try  {
            // The time is taken before the read, so a slow read does not count against the file's
            // age.
            final long curTime = System.currentTimeMillis();
            playlistFile.read(this, filename);
            if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                final long duration = curTime - playlistFile.timestamp;
                // A playlist older than maxAgeMillis, or dated in the future, is stale
                if ((maxAgeMillis <= 0) || ((duration >= 0) && (duration <= maxAgeMillis))) {
                    retval = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(retval);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
            else if (playlistFile.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (final FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (final IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return retval;
    }

    /**
     * Writes pl and sends PLAYLIST_SAVED, or sends an error. Invalid arguments leave playlistFile
     * untouched.
     */
    private void savePlaylist(final Playlist pl, final String filename) {
        if ((pl != null)&&(filename != null)&&(!("".equals(filename)))) {
            setStatus(PlaylistStatus.SAVING);
            // onStartCommand and onDestroy can see this writer, but their SAVING guards keep them
            // from marking it cancelled.
            playlistFile = new Playlist.PlaylistFile(pl);
            try {
                playlistFile.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            }
            catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every change is also written to SharedPreferences, so the static readers below can see it
     * from other components.
     */
    private void setStatus(final PlaylistStatus val) {
        status = val;
        persistStatus("STATUS", val);
    }

    private void persistStatus(final String tag, final PlaylistStatus val) {
        final SharedPreferences prefs = this.getSharedPreferences("com.IXVIVAN.Audioplayer_1595037513_d5e2ee58f6.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(tag, val.name());
                // commit writes synchronously, so the stored status is current before the next
                // step or broadcast.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored. A stored string that names no PlaylistStatus
     * constant makes valueOf throw.
     */
    static PlaylistStatus readStatus(final ContextWrapper c) {
        PlaylistStatus retval = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = c.getSharedPreferences("com.IXVIVAN.Audioplayer_1595037513_d5e2ee58f6.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            final String tag = "STATUS";
            if (prefs.contains(tag))
                retval = PlaylistStatus.valueOf(prefs.getString(tag, PlaylistStatus.UNKNOWN.name()));
        }
        return retval;
    }

    static boolean isExpanding(final ContextWrapper c) {
        final PlaylistStatus value = readStatus(c);
        return (value == PlaylistStatus.EXPANDING);
    }

    /**
     * Like its neighbours, this reflects the last persisted status, not whether the service is
     * actually running.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper c) {
        final PlaylistStatus value = readStatus(c);
        return ((value == PlaylistStatus.LOADING)||(value == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(final ContextWrapper c) {
        final PlaylistStatus value = readStatus(c);
        return ((value == PlaylistStatus.SAVING)||(value == PlaylistStatus.EXPANDING));
    }

    /**
     * Builds an explicit LOAD intent with a maximum age of 0, so the file is accepted whatever its
     * timestamp.
     */
    static Intent createLoadIntent(final Context c, final String filename) {
        final Intent result = new Intent(getActionPrefix()+"action.LOAD", null, c, Audioplayer_1595037513_d5e2ee58f6_PlaylistManager.class);
        result.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        result.putExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
        return result;
    }

    private void broadcastSaved(final String playlistFile) {
        final Intent i = new Intent();
        i.setAction(getActionPrefix()+"broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", playlistFile);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * The status sent is taken from the field, so callers set it first. The filename and playlist
     * id are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String plid)
    {
        final Intent i = new Intent();
        i.setAction(getActionPrefix()+"broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            i.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        if (plid != null)
            i.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", plid);
        broadcastManager.sendBroadcast(i);
    }


    /**
     * Every action and broadcast name is this prefix plus a suffix such as action.LOAD; senders
     * and receivers must build names the same way to match.
     */
    public static String getActionPrefix() {
        return "com.IXVIVAN.Audioplayer_1595037513_d5e2ee58f6.PlaylistManager.";
    }
}
