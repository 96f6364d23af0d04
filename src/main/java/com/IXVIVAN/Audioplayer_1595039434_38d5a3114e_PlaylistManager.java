/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a CANCEL request is acted on at once in onStartCommand by flagging the running loader or
 * expander. Each step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so other components can poll it through the static getStatus helpers. Results
 * go out as local broadcasts carrying the filename, the playlist id or the status name. A
 * successful load or expansion also replaces the static current playlist, and a later EXPAND or
 * SAVE request reads that playlist as its input.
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
 * An {@link IntentService} subclass for handling asynchronous loading and
 * expanding of playlists.
 */
public class Audioplayer_1595039434_38d5a3114e_PlaylistManager extends IntentService {

    /**
     * The worker thread writes this and onStartCommand and onDestroy read it on the main thread,
     * hence volatile. It starts as UNKNOWN in memory only, because preferences are untouched until
     * the first setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only when a CANCEL arrives and never cleared within this instance. onHandleIntent checks
     * it before expanding and after loading.
     */
    private volatile boolean cancelled;
    /**
     * Holds whichever file operation ran last, a read from loadPlaylist or a write from
     * savePlaylist, so the cancel code checks status to tell them apart.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Shared by every instance and by callers through the static accessors. EXPAND and SAVE take
     * their input from it, and the loaded and expanded broadcasts replace it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1595039434_38d5a3114e_PlaylistManager() {
        super("Audioplayer_1595039434_38d5a3114e_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper sends through this local broadcaster, which reaches only
        // receivers in this process.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // When the service stops, a pending or running read is marked cancelled. A write in
        // progress (status SAVING) is not cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistFile.State.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Cancels any in-flight operations
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int rv;

        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread while onHandleIntent may be busy on the
            // worker, so cancelling here reaches an operation already in progress. The superclass
            // call below still queues this intent, and onHandleIntent then ignores it.
            if ("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null && status != PlaylistStatus.SAVING) {
                    loader.state = Playlist.PlaylistFile.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which repeats the same cancel checks.
                stopSelf();
            }
        }

        rv = super.onStartCommand(intent, flags, startId);
        return rv;
    }

    /**
     * @see IntentService
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, which is 24 hours. createLoadIntent sends 0, and 0
                // turns off the age check in loadPlaylist.
                long maxAgeMillis = intent.getLongExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked first, so a CANCEL that lands after the read reports
                    // CANCELLED_LOADING even if a playlist came back. Otherwise a null result
                    // carries the reason loadPlaylist set, such as STALE or NOT_FOUND.
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the static current playlist, so a load or setCurrentPlaylist
                // must come first. With no playlist set, the request fails with ERROR_EXPANDING
                // and no id.
                Playlist origPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                if (origPlaylist != null) {
                    // Kept so the error broadcasts after expanding still name the original
                    // playlist.
                    final String origPlaylistId = origPlaylist.id;
                    // Each of the four array ids defaults to 0, which is not a valid resource id,
                    // so getStringArray succeeds only if callers supply all four.
                    final int filesRes = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesRes = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descRes = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typeRes = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a non-empty filename. A null filename still passes
                    // this test, but savePlaylist then reports ERROR_SAVING.
                    final boolean save = (!"".equals(filename) &&
                            intent.getBooleanExtra("com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(origPlaylist.id,
                                    origPlaylist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesRes);
                                String[] titles = resources.getStringArray(titlesRes);
                                String[] descriptions = resources.getStringArray(descRes);
                                String[] trackTypes = resources.getStringArray(typeRes);

                                // Copies the original's settings, extras, attributes and metadata
                                // onto the expander so the expanded playlist keeps them.
                                expander.settings = origPlaylist.settings;
                                expander.extras = origPlaylist.extras;
                                expander.attributes = origPlaylist.attributes;
                                expander.metadata = origPlaylist.metadata;
                                expandedPlaylist = expander.expand(files,
                                        titles,
                                        descriptions,
                                        trackTypes).build();
                            }
                        }
                    }

                    // A cancel during the expand takes priority over a result. On success,
                    // AudioService is told before the broadcast, and any save happens only after
                    // both.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.playlistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);

                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the current playlist is. If none is set, or the filename is
                // missing, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist,
                        intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME"));
            } else if ("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist rv = null;

        // Stored in the field so onStartCommand and onDestroy can cancel this read.
        loader = new Playlist.PlaylistFile();
        try {
            // Taken before the read, so the file's age is measured from when the request began.
            final long now = System.currentTimeMillis();
            loader.read(this, filename);

            // A cancelled read with no error leaves status at LOADING and returns null.
            // onHandleIntent then sees loader.isCancelled and reports the cancel.
            if (loader.isCancelled() || loader.hasError()) {
                if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } else {
                long fileAge = now - loader.timestamp;
                // A timestamp in the future (negative age) also counts as stale. For example,
                // maxAgeMillis 86400000 and a file written 25 hours earlier give fileAge 90000000,
                // so the result is STALE and null. With maxAgeMillis 0 any age is accepted.
                if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    rv = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.playlistLoaded(rv);
                }
            }
        } catch (FileNotFoundException e) {
            // Caught before IOException, which it extends, so a missing file is reported as
            // NOT_FOUND rather than as a general loading error.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return rv;
    }

    private void savePlaylist(Playlist playlistToSave, String filename) {
        boolean saved = false;
        // A null playlist, or a null or empty filename, falls through to ERROR_SAVING.
        if (playlistToSave != null
                && filename != null
                && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Status is already SAVING when this loader is stored, so a CANCEL or onDestroy
            // arriving now leaves the write alone.
            loader = new Playlist.PlaylistFile(playlistToSave);
            try {
                loader.write(this, filename);
                saved = true;
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Covers both rejected input and a failed write. When filename is null here, the error
        // broadcast leaves it out.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Each change goes to the field, which the broadcast helpers put in their STATUS extra, and to
     * preferences, where other components read it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void putStatus(final String prefStatus, final PlaylistStatus status) {
        SharedPreferences sharedPrefs =
                getSharedPreferences("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(prefStatus, status.name());
                // commit writes synchronously, so a getStatus call made right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus rv = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs =
                cw.getSharedPreferences("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains("STATUS")) {
                // Only putStatus writes this key, and it always stores an enum name, so valueOf
                // finds a match.
                rv = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return rv;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return (getStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(Context cw, String filename) {
        Intent i = new Intent("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager.action.LOAD",
                null, cw, Audioplayer_1595039434_38d5a3114e_PlaylistManager.class);
        i.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 turns off the staleness check, so the stored file is used whatever its
        // age.
        i.putExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return i;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent msg = new Intent();
            msg.setAction("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            msg.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is replaced before sending, so receivers that call
            // getCurrentPlaylist get the playlist just loaded.
            currentPlaylist = playlist;
            msg.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
            msg.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcaster.sendBroadcast(msg);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent msg = new Intent();
        msg.setAction("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why loading produced no playlist.
        msg.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
        msg.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(msg);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent msg = new Intent();
            msg.setAction("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            msg.addCategory(Intent.CATEGORY_DEFAULT);
            // As with loading, the static playlist is replaced before receivers are notified.
            currentPlaylist = playlist;
            msg.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcaster.sendBroadcast(msg);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent msg = new Intent();
        msg.setAction("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager.broadcast.PLAYLIST_SAVED");
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(msg);
    }

    private void broadcastError(String filename, String id) {
        Intent msg = new Intent();
        msg.setAction("com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager.broadcast.ERROR");
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
        // Filename and playlist id are added only when known, so receivers must allow for either
        // extra being absent.
        if (filename != null) {
            msg.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        }
        if (id != null) {
            msg.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        broadcaster.sendBroadcast(msg);
    }

    /**
     * Return a constant string prefixed to all actions.
     */
    public static String getActionPrefix() {
        // Action and broadcast names start with this prefix. Extra keys use a different one.
        return "com.IXVIVAN.Audioplayer_1595039434_38d5a3114e.PlaylistManager.";
    }
}
