/*
 * Runs playlist load, expand and save requests one at a time on the service's worker thread, and
 * reports each outcome to in-process receivers through LocalBroadcastManager, using the actions
 * and extras declared below. A load reads a playlist file and, if the file is recent enough, makes
 * it the shared static current playlist. An expand builds a new playlist from the current one plus
 * four string-array resources and replaces it. A save writes the current or newly expanded
 * playlist to a file. Every stage change goes through setStatus, which keeps the stage in a
 * volatile field and commits it to shared preferences, so readStatus and the isExpanding-style
 * helpers can query it from any context. A cancel request is acted on at once on the main thread
 * by raising volatile flags that the worker checks between steps; a save in progress is not marked
 * cancelled.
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

public class Audioplayer_1595039192_a7aef41b61_PlaylistManager extends IntentService {
    /**
     * LOAD, EXPAND and SAVE are handled on the worker thread in onHandleIntent; CANCEL is acted on
     * in onStartCommand.
     */
    static final String ACTION_LOAD = "com.IXVIVAN.Audioplayer_1595039192_a7aef41b61.PlaylistManager.action.LOAD";

    static final String ACTION_EXPAND = "com.IXVIVAN.Audioplayer_1595039192_a7aef41b61.PlaylistManager.action.EXPAND";

    static final String ACTION_SAVE = "com.IXVIVAN.Audioplayer_1595039192_a7aef41b61.PlaylistManager.action.SAVE";

    /**
     * Read from load, expand and save requests and echoed back on result broadcasts, including
     * not-loaded, saved and error ones.
     */
    static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";

    static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Carries a PlaylistStatus name on error and not-loaded broadcasts.
     */
    static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";

    static final String ACTION_CANCEL = "com.IXVIVAN.Audioplayer_1595039192_a7aef41b61.PlaylistManager.action.CANCEL";

    static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Result broadcasts are sent only through LocalBroadcastManager, so they reach receivers in
     * this process, and each gets CATEGORY_DEFAULT.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.IXVIVAN.Audioplayer_1595039192_a7aef41b61.PlaylistManager.broadcast.PLAYLIST_LOADED";

    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.IXVIVAN.Audioplayer_1595039192_a7aef41b61.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    static final String BROADCAST_PLAYLIST_EXPANDED = "com.IXVIVAN.Audioplayer_1595039192_a7aef41b61.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    static final String BROADCAST_PLAYLIST_SAVED = "com.IXVIVAN.Audioplayer_1595039192_a7aef41b61.PlaylistManager.broadcast.PLAYLIST_SAVED";

    static final String BROADCAST_ERROR = "com.IXVIVAN.Audioplayer_1595039192_a7aef41b61.PlaylistManager.broadcast.ERROR";

    /**
     * Key under which setStatus stores the status name in the service's shared preferences.
     */
    static final String STATUS = "STATUS";

    /**
     * Resource IDs of the string arrays that an expand request hands to the expander; each is read
     * with a default of 0.
     */
    static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";

    static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";

    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Only honoured when the expand request also carries a filename that is not empty.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Used when a load request has no max-age extra: 86,400,000 ms is 24 hours. A value of zero or
     * less turns the age check off.
     */
    static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Also names the shared-preferences file, once saveStatusPref and readStatus strip the
     * trailing dot.
     */
    public static String getActionPrefix() {
        return "com.IXVIVAN.Audioplayer_1595039192_a7aef41b61.PlaylistManager.";
    }

    /**
     * IntentService uses this name for its single worker thread, on which requests are handled one
     * after another.
     */
    public Audioplayer_1595039192_a7aef41b61_PlaylistManager() {
        super("Audioplayer_1595039192_a7aef41b61_PlaylistManager");
    }

    /**
     * Written by setStatus on the worker thread and read on the main thread by onStartCommand and
     * onDestroy, hence volatile; SAVING stops a cancel from marking the file loader cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Raised by a cancel request and checked by the load and expand branches before they report a
     * result.
     */
    private volatile boolean cancelled;

    /**
     * Replaced by each loadPlaylist and savePlaylist call, so a cancel acts on the latest file
     * operation.
     */
    private volatile Playlist.PlaylistFile playlistIo;

    /**
     * Set by each expand request; cancel and onDestroy call its cancel method when it is running
     * or pending.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Static, so the playlist outlives each service instance; load and expand results replace it,
     * and save and expand read it.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained once the service has its context; every broadcast below goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // An unfinished load is marked cancelled on destruction, but a save goes on; a running or
        // pending expansion is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (
                playlistIo != null && 
                (
                  playlistIo.isRunning() ||
                  playlistIo.isPending()
                )
            )
            {
                playlistIo.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null) {
            if (
                playlistExpander.isRunning() ||
                playlistExpander.isPending()
            ) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy with an earlier request instead of waiting its turn.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistIo != null && status != PlaylistStatus.SAVING) {
                    playlistIo.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // After this, onDestroy runs the same checks for anything still running or
                // pending.
                this.stopSelf();
            }
        }
        // The super call still queues the intent, a cancel included, for onHandleIntent, which
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Outcomes: a null or empty filename gives ERROR_LOADING; a cancel gives
            // CANCELLED_LOADING; a null result from loadPlaylist gives PLAYLIST_NOT_LOADED;
            // otherwise PLAYLIST_LOADED is sent.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent passes 0 here, which loads the file whatever its age.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                boolean handled = false;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // broadcastError leaves a null filename off the broadcast.
                    broadcastError(filename, null);
                    handled = true;
                }
                Playlist playlist = null;
                if (!handled) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any of the three cancel signals turns the result into a cancellation error,
                    // even when loadPlaylist already returned a playlist.
                    if (
                        !cancelled && (
                            playlistIo == null ||
                            !playlistIo.isCancelled()
                        ) && (
                            playlistExpander == null ||
                            !playlistExpander.isCancelled()
                        )
                    ) {
                        if (playlist == null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(
                                BROADCAST_PLAYLIST_NOT_LOADED
                            );
                            broadcast.addCategory(
                                Intent.CATEGORY_DEFAULT
                            );
                            // Carries the status loadPlaylist left, such as NOT_FOUND or STALE, so
                            // receivers can tell why nothing was loaded.
                            broadcast.putExtra(
                                EXTRA_STATUS, status.name()
                            );
                            broadcast.putExtra(
                                EXTRA_FILENAME,
                                filename
                            );
                            broadcastManager.sendBroadcast(broadcast);
                            handled = true;
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        handled = true;
                    }
                }
                if (!handled) {
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(
                            BROADCAST_PLAYLIST_LOADED
                        );
                        broadcast.addCategory(
                            Intent.CATEGORY_DEFAULT
                        );
                        // Set before the broadcast goes out, so receivers that call
                        // getCurrentPlaylist get this playlist; status stays FRESH.
                        currentPlaylist = playlist;
                        broadcast.putExtra(
                            EXTRA_FILENAME, filename
                        );
                        broadcast.putExtra(
                            EXTRA_PLAYLIST_ID,
                            playlist.id
                        );
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
                return;
            }
            // Expand replaces the current playlist with one built from it and the four resource
            // arrays, and may save the result.
            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local, so later changes to the static field do not affect this
                // run.
                Playlist in = currentPlaylist;
                if (in == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Kept so error broadcasts after expansion still name the source playlist.
                final String playlistId = in.id;
                final int filesResId = 
                    intent.getIntExtra(
                        EXTRA_FILES_RES_ID,
                        0
                    );
                final int titlesResId = 
                    intent.getIntExtra(
                        EXTRA_TITLES_RES_ID,
                        0
                    );
                final int descriptionsResId = 
                    intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID,
                        0
                    );
                final int trackTypesResId = 
                    intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID,
                        0
                    );
                final String filename = 
                    intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this check; savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = 
                    !"".equals(filename) &&
                    intent.getBooleanExtra(
                        EXTRA_SAVE_AFTER_EXPANDING,
                        false
                    );

                Playlist expanded = null;
                if (cancelled) {
                    setStatus(
                        PlaylistStatus.CANCELLED_EXPANDING
                    );
                    broadcastError(
                        null, in.id
                    );
                    return;
                } else {
                    Resources r = getResources();
                    if (r != null) {
                        // Stored in the field before expanding, so a cancel on the main thread can
                        // reach it mid-expansion.
                        playlistExpander =
                            new Playlist.PlaylistExpander(
                                in.id,
                                in.name 
                            );

                        String[] files = r.getStringArray(filesResId);
                        String[] titles = r.getStringArray(titlesResId);
                        String[] descriptions = r.getStringArray(descriptionsResId);
                        String[] trackTypes = r.getStringArray(trackTypesResId);
                        // Copies the input's type, source, description and extras onto the
                        // expander; id and name went through the constructor.
                        Playlist.PlaylistExpander expander = playlistExpander;
                        expander.type = in.type;
                        expander.source = in.source;
                        expander.description = in.description;
                        expander.extras = in.extras;
                        expanded = 
                            expander.expand(
                                files, titles, descriptions, trackTypes
                            ).getPlaylist();
                    }
                }

                // A cancel during expansion wins over any result, so nothing is replaced or saved.
                if (playlistExpander != null) {
                    if (
                        playlistExpander.isCancelled()
                    ) {
                        setStatus(
                            PlaylistStatus.CANCELLED_EXPANDING
                        );
                        broadcastError(
                            null, playlistId
                        );
                        return;
                    }
                }
                // A null result, including when getResources returned null, ends in
                // ERROR_EXPANDING.
                if (expanded != null) {
                    setStatus(
                        PlaylistStatus.EXPANDED
                    );
                    // AudioService is told first, then currentPlaylist is replaced before the
                    // EXPANDED broadcast goes out.
                    AudioService.onPlaylistExpanded(expanded);
                    Intent broadcast = new Intent();
                    broadcast.setAction(
                        BROADCAST_PLAYLIST_EXPANDED
                    );
                    broadcast.addCategory(
                        Intent.CATEGORY_DEFAULT
                    );
                    currentPlaylist = expanded;
                    broadcast.putExtra(
                        EXTRA_PLAYLIST_ID,
                        expanded.id
                    );
                    broadcastManager.sendBroadcast(
                        broadcast
                    );
                    // The save sends its own SAVED or ERROR broadcast after the EXPANDED one and
                    // leaves the status at SAVED or ERROR_SAVING.
                    if (
                        saveAfterExpanding
                    ) {
                        savePlaylist(
                            expanded,
                            filename
                        );
                    }
                } else {
                    setStatus(
                        PlaylistStatus.ERROR_EXPANDING
                    );
                    broadcastError(
                        null, playlistId
                    );
                }
                return;
            }
            // Saves whatever currentPlaylist holds; a null playlist or an empty filename ends in
            // ERROR_SAVING.
            if (ACTION_SAVE.equals(action)) {
                setStatus(
                    PlaylistStatus.SAVING
                );
                savePlaylist(
                    currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME)
                );
                return;
            }
            if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
                return;
            }
            else {
                return;
            }
        }
        return;
    }

    /**
     * Loads the file into a new loader held in playlistIo, so a cancel can mark it mid-load.
     * Returns a playlist only when loading was neither cancelled nor failed and the file is recent
     * enough; otherwise returns null, setting STALE, ERROR_LOADING or NOT_FOUND where one applies.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loaded = null;
        playlistIo = new Playlist.PlaylistFile();
        try {
            // Taken before loading, so the time spent reading does not add to the file's age.
            long now = System.currentTimeMillis();
            playlistIo.load(this, filename);
            if (
                !playlistIo.isCancelled() &&
                !playlistIo.hasFailed()
            ) {
                // Example: maxAgeMillis 86,400,000 and a timestamp 3,600,000 ms before now give
                // age 3,600,000, which is FRESH. A timestamp after now gives a negative age, which
                // is STALE unless maxAgeMillis is zero or less.
                long age = now - playlistIo.timestamp;
                if (
                    maxAgeMillis <= 0 ||
                    (age >= 0 && age <= maxAgeMillis)
                ) {
                    loaded = playlistIo.toPlaylist(this);
                    setStatus(
                        PlaylistStatus.FRESH
                    );
                    // Called here, before the caller's cancel check, so AudioService hears of the
                    // playlist even when the load is then reported as cancelled.
                    AudioService.onPlaylistLoaded(loaded);
                } else {
                    setStatus(
                        PlaylistStatus.STALE
                    );
                }
            } else if (playlistIo.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so it must be caught first to get NOT_FOUND
            // instead of ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return loaded;
    }

    /**
     * Writes the playlist with a new saver and broadcasts SAVED or ERROR; a null playlist or a
     * null or empty filename fails at once.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (
            playlist == null ||
            filename == null ||
            "".equals(filename)
        ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader reference, so a later cancel sees this save, which it leaves to
        // finish, and not an earlier load.
        playlistIo = new Playlist.PlaylistFile(playlist);
        try {
            playlistIo.save(this, filename);
            setStatus(
                PlaylistStatus.SAVED
            );
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(
                PlaylistStatus.ERROR_SAVING
            );
            broadcastError(filename, null);
        }
    }

    /**
     * Each change is committed synchronously on the worker thread, so readStatus in any component
     * sees the latest stage.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPref(STATUS, status);
    }

    private void saveStatusPref(String key, PlaylistStatus status) {
        // The file name is the action prefix minus its trailing dot; readStatus must build the
        // same name.
        SharedPreferences settings = 
            getSharedPreferences(
                getActionPrefix().substring(
                    0,
                    getActionPrefix().length() - 1
                ),
                Context.MODE_PRIVATE
            );
        if (settings != null) {
            SharedPreferences.Editor editor =
                settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = 
            context.getSharedPreferences(
                getActionPrefix().substring(
                    0,
                    getActionPrefix().length() - 1
                ),
                Context.MODE_PRIVATE
            );
        if (settings != null) {
            if (settings.contains(STATUS)) {
                status = PlaylistStatus.valueOf(
                    settings.getString(
                        STATUS,
                        PlaylistStatus.UNKNOWN.name()
                    )
                );
            }
        }
        return status;
    }

    /**
     * Reads from preferences rather than the field, so callers need no service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == 
            PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == 
            PlaylistStatus.LOADING ||
            status == 
                PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == 
            PlaylistStatus.SAVING ||
            status == 
                PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 loads the file whatever its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = 
            new Intent(
                ACTION_LOAD,
                null,
                context,
                Audioplayer_1595039192_a7aef41b61_PlaylistManager.class
            );
        intent.putExtra(
            EXTRA_FILENAME,
            filename
        );
        intent.putExtra(
            EXTRA_MAX_AGE_MILLISECS,
            (long) 0
        );
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(
            BROADCAST_PLAYLIST_SAVED
        );
        broadcast.addCategory(
            Intent.CATEGORY_DEFAULT
        );
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * EXTRA_STATUS carries the current status name, so setStatus must run before this; the
     * filename and playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(
            EXTRA_STATUS,
            status.name()
        );
        if (filename != null)
            broadcast.putExtra(
                EXTRA_FILENAME,
                filename
            );
        if (playlistId != null)
            broadcast.putExtra(
                EXTRA_PLAYLIST_ID,
                playlistId
            );
        broadcastManager.sendBroadcast(broadcast);
    }
}
