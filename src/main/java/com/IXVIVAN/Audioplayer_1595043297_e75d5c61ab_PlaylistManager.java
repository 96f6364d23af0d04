/*
 * Runs playlist file work on an IntentService worker thread: LOAD reads a saved playlist and
 * checks its age, EXPAND builds a full playlist from the current one plus four string-array
 * resources, and SAVE writes the current playlist to a file. Results go out as local broadcasts,
 * and a loaded or expanded playlist becomes the static current playlist that EXPAND and SAVE later
 * read. Each status change is kept both in a field and in private SharedPreferences, so the static
 * getStatus helpers can answer without a service instance. CANCEL is handled early in
 * onStartCommand on the main thread, setting flags that the worker checks after loading or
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

public class Audioplayer_1595043297_e75d5c61ab_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance and is shared by every intent; LOAD and EXPAND
     * replace it only on success.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Written on the worker thread when an expand or file operation starts, and read on the main
     * thread by CANCEL handling and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Holds the latest file operation, load or save; savePlaylist replaces it, so it reflects
     * whichever ran last.
     */
    private volatile Playlist.PlaylistFile loader;
    private LocalBroadcastManager broadcaster;
    /**
     * Last value set by updateStatus; CANCEL handling and onDestroy read it to leave a running
     * save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and not cleared anywhere in this class, so once set it stays set for
     * the life of this service instance.
     */
    private volatile boolean cancelled;

    public Audioplayer_1595043297_e75d5c61ab_PlaylistManager() {
        super("Audioplayer_1595043297_e75d5c61ab_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return "com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel unfinished file work unless a save is in progress
        if (!(status == PlaylistStatus.SAVING || loader == null)) {
            if (loader.isLoading() || loader.isSaving()) {
                loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled only while it is running or pending; a finished or absent one
        // is left alone.
        if (!(expander == null || (!expander.isRunning() && !expander.isPending()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect while onHandleIntent is still busy with earlier work instead of waiting behind
        // it.
        if (intent != null && "com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            // A running save is not cancelled, the same rule onDestroy keeps.
            if (loader != null && status != PlaylistStatus.SAVING) {
                loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued; when the worker reaches it, the empty
        // CANCEL branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        if (intent != null) {
            action = intent.getAction();
            if ("com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                // Without the extra the limit is 86400000 ms, that is 24 hours; createLoadIntent
                // passes 0, which turns the age check off in loadPlaylist.
                long maxAgeMillis = intent.getLongExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                // A null or empty name fails at once with ERROR_LOADING, and the error broadcast
                // carries no filename when it is null.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked before the result, so even a playlist that did load is
                // neither made current nor broadcast, though loadPlaylist may already have passed
                // it to AudioService.
                if (cancelled || ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before sending, so a receiver that calls getCurrentPlaylist on this
                    // broadcast sees the new playlist.
                    setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                    broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else if ("com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so the stub stays fixed even if the static field changes
                // during the expand.
                Playlist playlistStubToExpand = currentPlaylist;
                if (playlistStubToExpand != null) {
                    String playlistId = playlistStubToExpand.id;
                    int filesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                    boolean saveAfterwards = false;
                    // Saving afterwards needs the SAVE_AFTER_EXPANDING extra and a filename other
                    // than the empty string; a null name passes this test and is then turned away
                    // by savePlaylist with ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra("com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        saveAfterwards = true;
                    }
                    Playlist expanded = null;
                    // A CANCEL that arrived before this point stops the expand before any
                    // resources are read.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistStubToExpand.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        // If getResources gives null, expanded stays null and the expand ends in
                        // ERROR_EXPANDING below.
                        if (resources != null) {
                            // Stored in the field before the slow work so a CANCEL on the main
                            // thread can reach it through expander.cancel.
                            expander = new Playlist.PlaylistExpander(playlistStubToExpand.id, playlistStubToExpand.title);
                            String[] trackUrls = resources.getStringArray(filesResId);
                            String[] trackTitles = resources.getStringArray(titlesResId);
                            String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The stub's metadata is copied onto the expander before building, so
                            // the result keeps the stub's id, title, description, author, image
                            // and category alongside the new tracks.
                            expander.description = playlistStubToExpand.description;
                            expander.author = playlistStubToExpand.author;
                            expander.imageUrl = playlistStubToExpand.imageUrl;
                            expander.category = playlistStubToExpand.category;
                            expanded = expander.addTracks(trackUrls, trackTitles, trackDescriptions, trackTypes).build();
                        }
                    }
                    // Checked before the result, as in LOAD: an expand cancelled midway reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told first, the playlist becomes current before the
                        // broadcast, and the optional save runs last, so receivers hear of the
                        // expand without waiting for the file write.
                        AudioService.onPlaylistExpanded(expanded);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(expanded);
                        broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                        if (saveAfterwards) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here and again in savePlaylist; from this point a CANCEL or
                // onDestroy leaves the loader alone.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME"));
            } else if ("com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    /**
     * Returns the playlist only when it loaded without error or cancellation and is fresh; every
     * other outcome returns null with the reason left in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistFile();
        try {
            // The clock is read before loading, so the age is measured from when the load began
            // rather than when it finished.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isCancelled() && !loader.hasError()) {
                // Example: with maxAgeMillis 86400000 and a file stamped 90000000 ms before now,
                // age is 90000000 and the result is STALE; a maxAgeMillis of 0 or less skips the
                // check entirely.
                long age = now - loader.timestamp;
                // Stale when older than the allowed age or dated in the future
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    updateStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.toPlaylist(this);
                    updateStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } else if (loader.hasError()) {
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            updateStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e2) {
            e2.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING with an
     * error broadcast; success returns early and broadcasts PLAYLIST_SAVED instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // Replaces loader, so a later onDestroy or CANCEL sees this save and leaves it to finish.
            loader = new Playlist.PlaylistFile(playlist);
            try {
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field for this instance and a persisted copy for the static queries, writing both
     * in one step.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        storeStatusPref("STATUS", newStatus);
    }

    private void storeStatusPref(String key, PlaylistStatus value) {
        // Mode 0 is Context.MODE_PRIVATE; getStatus reads back the same preferences file.
        SharedPreferences prefs = getSharedPreferences("com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the calling thread, so the new status is stored
                // before the worker goes on.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; otherwise maps the stored name, written by
     * storeStatusPref from an enum name, back to the enum.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager", 0);
        if (prefs == null || !prefs.contains("STATUS")) {
            return playlistStatus;
        }
        return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isBusyLoading(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        if (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    /**
     * EXPANDING also counts as busy saving, since an EXPAND with SAVE_AFTER_EXPANDING ends by
     * calling savePlaylist.
     */
    static boolean isBusySaving(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        if (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    /**
     * Builds an explicit LOAD intent for this service with a max age of 0, so the file is accepted
     * however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent i = new Intent("com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager.action.LOAD", null, context, Audioplayer_1595043297_e75d5c61ab_PlaylistManager.class);
        i.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        i.putExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return i;
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Every error carries the current status name; filename and playlist id are added only when
     * non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595043297_e75d5c61ab.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }
}
