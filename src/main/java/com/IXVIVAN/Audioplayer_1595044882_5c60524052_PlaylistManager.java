/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Progress is tracked as a PlaylistStatus that is
 * kept in a field and also written to private shared preferences, so other components can read it
 * through the static getStatus helpers. A successful load or expand stores its result in the
 * static currentPlaylist. Expand and save both start from that static, so they need an earlier
 * load or a setCurrentPlaylist call. A cancel intent is handled in onStartCommand on the main
 * thread, where it flags the worker's loader and expander while a request is still running.
 */
package com.IXVIVAN;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.IXVIVAN.Playlist.PlaylistExpander;
import com.IXVIVAN.Playlist.PlaylistFile;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An intent service to manage playlists.
 * <p/>
 * Helper methods are provided for creating intents that may be passed to
 * {@link Context#startService(android.content.Intent) Context.startService()}.
 */
public class Audioplayer_1595044882_5c60524052_PlaylistManager extends IntentService {

    /**
     * Also names the shared preferences file that holds the status, and prefixes every action and
     * broadcast string; getActionPrefix exposes that prefix.
     */
    private static final String PLAYLIST_MANAGER_PKG_NAME =
            "com.IXVIVAN.Audioplayer_1595044882_5c60524052.PlaylistManager";

    // IntentService can perform operations based on requested actions
    private static final String ACTION_LOAD =
            PLAYLIST_MANAGER_PKG_NAME + ".action.LOAD";
    private static final String ACTION_EXPAND =
            PLAYLIST_MANAGER_PKG_NAME + ".action.EXPAND";
    private static final String ACTION_SAVE =
            PLAYLIST_MANAGER_PKG_NAME + ".action.SAVE";
    private static final String ACTION_CANCEL =
            PLAYLIST_MANAGER_PKG_NAME + ".action.CANCEL";

    // Extras used with the various actions
    private static final String EXTRA_FILENAME =
            "com.IXVIVAN.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long. When the extra is absent the load uses one day, 24 * 60 * 60 * 1000 =
     * 86,400,000 ms; a value of zero or less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_NOT_LOADED =
            PLAYLIST_MANAGER_PKG_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_LOADED =
            PLAYLIST_MANAGER_PKG_NAME + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_EXPANDED =
            PLAYLIST_MANAGER_PKG_NAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_SAVED =
            PLAYLIST_MANAGER_PKG_NAME + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            PLAYLIST_MANAGER_PKG_NAME + ".broadcast.ERROR";

    // Broadcast parameters
    private static final String EXTRA_STATUS =
            "com.IXVIVAN.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile; each load or save replaces it with a new PlaylistFile.
     */
    private volatile PlaylistFile playlistLoader;
    /**
     * Static, so the playlist outlives any one service instance and is shared with callers of
     * setCurrentPlaylist and getCurrentPlaylist; sendLoadedBroadcast and sendExpandedBroadcast
     * overwrite it.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistExpander playlistExpander;
    /**
     * In-memory copy of the status, kept equal to the stored value by setStatus; onDestroy and
     * onStartCommand read it so that a running save is not cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a cancel intent sets this; it is checked after a load and before an expand builds its
     * playlist.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Creates the playlist manager service.
     */
    public Audioplayer_1595044882_5c60524052_PlaylistManager() {
        super("Audioplayer_1595044882_5c60524052_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts go through the in-process LocalBroadcastManager, so only receivers registered
        // with it in this app receive them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel an unfinished playlist file operation unless a save is in progress
        if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) &&
        (playlistLoader.isPending() || playlistLoader.isRunning())) {
            // Marks the loader cancelled; loadPlaylist and onHandleIntent test isCancelled
            // afterwards and report CANCELLED_LOADING.
            playlistLoader.state = PlaylistFile.LoaderState.CANCELLED;
        }
        if ((playlistExpander != null) && (playlistExpander.isPending() ||
        playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Overridden because onStartCommand runs on the main thread as each intent arrives, before
        // the intent waits in the worker queue, so a cancel can reach a load or expand that is
        // already running.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // A save in progress keeps its loader uncancelled, as in onDestroy.
            if (playlistLoader != null && status != PlaylistStatus.SAVING) {
                playlistLoader.state = PlaylistFile.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
        // Asks the service to stop; the cancel intent is still passed to super below, so it also
        // reaches onHandleIntent, which ignores it.
        stopSelf();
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
                final long maxAgeMsec = intent.getLongExtra(
                EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                // A missing or empty name fails before any file access; the error broadcast
                // carries ERROR_LOADING, and the filename only when it is non-null.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself, and returns
                // null for every outcome except FRESH.
                final Playlist playlist = loadPlaylist(filename, maxAgeMsec);
                // A cancel seen on the flag, the loader or the expander turns any result, even a
                // playlist that was read, into CANCELLED_LOADING.
                if (cancelled || ((
                    playlistLoader != null) && playlistLoader.isCancelled()) || (
                    playlistExpander != null) && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                // A null playlist, for example from a stale file, goes out as NOT_LOADED with the
                // status that loadPlaylist left.
                if (playlist != null) {
                    sendLoadedBroadcast(playlist, filename);
                } else {
                    sendNotLoadedBroadcast(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static is read once into a local, so the rest of the expand works on one
                // reference even if setCurrentPlaylist runs on another thread meanwhile.
                final Playlist incompletePlaylist = currentPlaylist;
                if (incompletePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                final String currentPlaylistId = (incompletePlaylist != null) ?
                incompletePlaylist.id : null;
                // Each of the four ids must name a string-array resource, because all four are
                // read with getStringArray below; zero is only the default for an absent extra.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
                0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
                0);
                final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                0);
                final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                0);
                final String filename = intent.getStringExtra(
                EXTRA_FILENAME);
                // Saving after expansion needs the extra set and a filename. An empty name turns
                // saving off here; for example, filename "" with the extra true gives save =
                // false. A null name reaches savePlaylist, which rejects it with ERROR_SAVING.
                final boolean save =
                ("".equals(filename) ? false : intent.getBooleanExtra(
                EXTRA_SAVE_AFTER_EXPANDING, false));

                Playlist playlist = null;
                // A cancel that arrived before the build skips reading the resources altogether.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, incompletePlaylist.id);
                    return;
                } else if (incompletePlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // A new expander is made for each request, seeded with the incomplete
                        // playlist's id and title; its description, image URL, author and language
                        // are copied below before setTracks and build run.
                        playlistExpander = new PlaylistExpander(
                        incompletePlaylist.id, incompletePlaylist.title);
                        if (playlistExpander != null) {
                            final String[] audioFiles = resources.getStringArray(
                            filesResId);
                            final String[] audioTitles = resources.getStringArray(
                            titlesResId);
                            final String[] audioDescriptions =
                                resources.getStringArray(descResId);
                            final String[] audioTypes =
                                resources.getStringArray(typesResId);
                            playlistExpander.description = incompletePlaylist.description;
                            playlistExpander.imageUrl = incompletePlaylist.imageUrl;
                            playlistExpander.author = incompletePlaylist.author;
                            playlistExpander.language = incompletePlaylist.language;

                            // setTracks receives the four arrays in the order files, titles,
                            // descriptions, types, and build returns the complete playlist.
                            playlist =
                                playlistExpander.setTracks(audioFiles, audioTitles,
                                audioDescriptions, audioTypes).build();
                        }
                    }
                }
                // Tested before the result, so a cancel during the build reports
                // CANCELLED_EXPANDING even when build returned a playlist.
                if (((playlistExpander != null) && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylistId);
                } else if (playlist != null) {
                    final Playlist completePlaylist = playlist;
                    setStatus(PlaylistStatus.EXPANDED);
                    // The complete playlist is passed here; currentPlaylist is then replaced with
                    // it inside sendExpandedBroadcast.
                    AudioService.onPlaylistExpanded(completePlaylist);
                    sendExpandedBroadcast(completePlaylist);
                    // The save runs after the expanded broadcast and uses the intent's filename,
                    // moving the status from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (save) {
                        savePlaylist(completePlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, currentPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the static holds; if nothing was loaded or set, savePlaylist
                // reports ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the file loads, is neither cancelled nor failed, and passes the
     * age check. Every other path returns null with its status set, except a cancel, which leaves
     * LOADING for the caller to replace with CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMsec) {
        Playlist playlist = null;
        playlistLoader = new PlaylistFile();
        try {
            // Taken before load, so the age is measured from when loading began.
            final long now = System.currentTimeMillis();
            playlistLoader.load(this, filename);
            if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
                if (playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            final long ageMsec = now - playlistLoader.timestamp;
            // If maxAgeMsec is positive, treat a negative age or an age greater that maxAgeMsec as a stale playlist
            if ((maxAgeMsec > 0) && ((ageMsec < 0) ||
            (ageMsec > maxAgeMsec))) {
                // Example with the default 86,400,000 ms: a file stamped 90,000,000 ms before now
                // is over the limit, so it is STALE and null is returned. With maxAgeMsec 0, as
                // createLoadIntent sets, any age is accepted.
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = playlistLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService hears only about fresh playlists; sendLoadedBroadcast later stores
                // the playlist as currentPlaylist.
                AudioService.onPlaylistLoaded(playlist);
            }
        } catch (FileNotFoundException x) {
            // FileNotFoundException is a subclass of IOException, so this catch must stay first to
            // report NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException x) {
            x.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Every failure falls through to ERROR_SAVING and an error broadcast: a null playlist, a null
     * or empty filename, or an IOException from save. Only success returns early.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) &&
        !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any earlier loader; a cancel during this save leaves it to finish.
            playlistLoader = new PlaylistFile(playlist);
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            } catch (IOException x) {
                x.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Every status change goes through here, so the field and the stored preference stay equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        final SharedPreferences sharedPreferences = getSharedPreferences(
          PLAYLIST_MANAGER_PKG_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Reads the same preferences file and "STATUS" key that persistStatus writes, and returns
     * UNKNOWN when nothing has been stored yet; the stored text is an enum name, which valueOf
     * turns back into the constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences =
            contextWrapper.getSharedPreferences(
            PLAYLIST_MANAGER_PKG_NAME, Context.MODE_PRIVATE);
        if ((sharedPreferences != null) && (
            sharedPreferences.contains("STATUS"))) {
            final String name = sharedPreferences.getString("STATUS",
            PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    /**
     * These helpers read the stored value, not the field, so any ContextWrapper can use them
     * without a service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status ==
          PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status ==
          PlaylistStatus.EXPANDING));
    }

    /**
     * Creates an intent that makes this service load an existing playlist file,
     * without a maximum age. The service broadcasts an intent
     * with either the playlist ID if the load is completed, or an error status.
     *
     * @see #BROADCAST_LOADED
     * @see #BROADCAST_NOT_LOADED
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The component is set to this class and the action to ACTION_LOAD, so startService routes
        // the intent to the load branch of onHandleIntent.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595044882_5c60524052_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero turns off the age check in loadPlaylist, so any readable file is returned whatever
        // its timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void sendLoadedBroadcast(Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before sending, so a receiver that calls getCurrentPlaylist
            // for this broadcast gets the new playlist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void sendExpandedBroadcast(Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Same order as the loaded broadcast; this is where the expanded playlist replaces the
            // incomplete one.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void sendNotLoadedBroadcast(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell apart STALE, NOT_FOUND and ERROR_LOADING, the
        // statuses a load can leave when it returns null without a cancel.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendSavedBroadcast(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        // Filename and playlist id are added only when known: load and save errors pass a
        // filename, expand errors pass a playlist id, and a missing current playlist passes
        // neither.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Every action and broadcast name here starts with this prefix, so receivers can match on it;
     * the extra keys use a different prefix and do not match.
     */
    public static String getActionPrefix() {
        return PLAYLIST_MANAGER_PKG_NAME + ".";
    }
}
