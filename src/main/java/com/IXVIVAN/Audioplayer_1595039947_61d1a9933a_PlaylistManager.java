/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome through local broadcasts and writes a status to shared preferences,
 * which other components can read through readStatus. A load reads a playlist file, accepts it
 * only if its timestamp is within the requested age, and publishes it as the shared current
 * playlist. An expand needs that current playlist, builds tracks from four string-array resources,
 * publishes the result and can then save it, while a save writes the current playlist. Cancel
 * requests are acted on in onStartCommand on the main thread, so they can flag and cancel the
 * loader or expander while onHandleIntent is still running.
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

public class Audioplayer_1595039947_61d1a9933a_PlaylistManager extends IntentService {

    private static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";

    private static final String PREFERENCES_KEY = "com.IXVIVAN.Audioplayer_1595039947_61d1a9933a.PlaylistManager";
    private static final String PREFERENCES_KEY_STATUS = "STATUS";

    /**
     * One day in milliseconds, 3600 × 24 × 1000 = 86,400,000; a load intent that carries no
     * max-age extra falls back to this.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 3600 * 24 * 1000;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy, on the
     * main thread, read them in order to cancel.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Static, so the playlist outlives a single service instance and is shared by load, expand and
     * save requests and by callers of getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Mirrors the last status passed to setStatus; cancel handling and onDestroy check it so that
     * a file being saved is not marked cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by the cancel action and checked by the load and expand paths; each new service
     * instance starts with it false.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public static String getActionPrefix() {
        return "com.IXVIVAN.Audioplayer_1595039947_61d1a9933a.PlaylistManager.";
    }

    public Audioplayer_1595039947_61d1a9933a_PlaylistManager() {
        super("Audioplayer_1595039947_61d1a9933a_PlaylistManager");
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
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless a save is under way, a file still loading or saving is marked cancelled; an
        // expander that is waiting or expanding is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
                playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isWaiting() || playlistExpander.isExpanding())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread when the intent arrives, so a cancel takes effect at once
        // instead of waiting behind the running request; the intent is still handed to super, and
        // onHandleIntent does nothing for the cancel action.
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1595039947_61d1a9933a_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null && status != PlaylistStatus.SAVING) {
                    playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) { return; }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            // A missing or empty filename fails at once with ERROR_LOADING, before any file is
            // opened.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            /* do the loading */
            Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
            /* cancelled while loading? */
            if (cancelled ||
                    (playlistFile != null && playlistFile.isCancelled()) ||
                    (playlistExpander != null && playlistExpander.isCancelled()) ) {
                // Cancellation takes precedence over any result: even a playlist that loaded fine
                // is dropped and reported as CANCELLED_LOADING if the flag, the loader or the
                // expander shows a cancel.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            } else if (loadedPlaylist == null) {
                // A null result without a cancel carries the status loadPlaylist left, such as
                // NOT_FOUND, STALE or ERROR_LOADING, and is sent as PLAYLIST_NOT_LOADED rather
                // than as an error broadcast.
                Intent intentError = new Intent();
                intentError.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                intentError.addCategory(Intent.CATEGORY_DEFAULT);
                /* pass along the status and filename info */
                intentError.putExtra(EXTRA_STATUS, status.name());
                intentError.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(intentError);
                return;
            }
            /* the playlist is ready to tell everyone about */
            if (loadedPlaylist != null) {
                Intent intentLoaded = new Intent();
                intentLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                // The playlist becomes current before the broadcast goes out, so receivers that
                // call getCurrentPlaylist get the new one; the status stays FRESH.
                currentPlaylist = loadedPlaylist;
                intentLoaded.putExtra(EXTRA_FILENAME, filename);
                intentLoaded.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                broadcastManager.sendBroadcast(intentLoaded);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on whatever playlist the last load or expand made current; with
            // none, it ends in ERROR_EXPANDING.
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = playlist.id;
            // Each extra names a string array resource, and the four arrays go to setTracks
            // together.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int typesResId =  intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final boolean saveAfter;
            // The save flag is read for any filename except the empty string; a null filename
            // still lets the flag through, and savePlaylist then ends in ERROR_SAVING.
            if (!"".equals(filename)) {
                saveAfter = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            } else {
                saveAfter = false;
            }
            Playlist expandedPlaylist = null;
            /* expand away */
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else {
                if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        /* expand the playlist and build the tracklist */
                        playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        final String files[] = resources.getStringArray(filesResId);
                        final String titles[] = resources.getStringArray(titlesResId);
                        final String descr[] = resources.getStringArray(descrResId);
                        final String types[] = resources.getStringArray(typesResId);
                        /* set up the expansion parameters */
                        playlistExpander.description = playlist.description;
                        playlistExpander.author = playlist.author;
                        playlistExpander.artworkUrl = playlist.artworkUrl;
                        playlistExpander.genre = playlist.genre;
                        expandedPlaylist = playlistExpander.setTracks(files, titles, descr,types).expand();
                    }
                }
            }
            /* need to re-check the cancelled flag */
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                // A cancel during expand() is detected here; playlistId was captured beforehand,
                // so the error still names the source playlist.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            /* check results */
            if (expandedPlaylist != null) {
                // AudioService receives the expanded playlist before the broadcast and before
                // currentPlaylist is replaced.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.playlistExpanded(expandedPlaylist);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expandedPlaylist != null) {
                Intent intentExpanded = new Intent();
                intentExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                // Once replaced, later save and expand requests work on the expanded playlist.
                currentPlaylist = expandedPlaylist;
                intentExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                broadcastManager.sendBroadcast(intentExpanded);
            }
            // The save runs only after the EXPANDED broadcast, so listeners get the expansion even
            // if saving fails; the status then moves on to SAVING and then to SAVED or
            // ERROR_SAVING.
            if (saveAfter) {
                savePlaylist(expandedPlaylist, filename);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again, or ERROR_SAVING if there is no current playlist or
            // the filename is missing or empty.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            Playlist playlist = currentPlaylist;
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            /* handled in onStartCommand */
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        final Playlist.PlaylistFile loader;
        Playlist result = null;

        // The loader is published in the field so that a cancel can mark it while load() blocks.
        loader = playlistFile = new Playlist.PlaylistFile();
        if (loader != null) {
            try {
                // now is taken before load(), so reading time does not count toward the age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasError()) {
                    final long ageMillis = now - loader.timestamp;
                    // A max age of zero or less accepts any timestamp, which is what
                    // createLoadIntent requests. A negative age (a timestamp after now) counts as
                    // stale. Example: now 10,000, timestamp 4,000 and max 5,000 give an age of
                    // 6,000, so the status is STALE and the result is null.
                    if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                        result = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.playlistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The saving file replaces playlistFile; cancel and onDestroy see it but leave it alone
        // because the status is SAVING.
        playlistFile = new Playlist.PlaylistFile(playlist);
        try {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
    }

    /**
     * The field, which broadcastError reports, is updated first; the value is then persisted with
     * commit, which writes before returning, so readStatus sees the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREFERENCES_KEY_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
     * for a stored name that matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREFERENCES_KEY_STATUS)) {
            final String statusString = preferences.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * These helpers read the persisted status, not the field, so any component with a context can
     * query them without a reference to the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * A max age of 0 makes loadPlaylist accept the file whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595039947_61d1a9933a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status is the field's current value; filename and playlist id are added only when
     * non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) { intent.putExtra(EXTRA_FILENAME, filename); }
        if (playlistId != null) { intent.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Only the load action is public for outside callers; expand, cancel and save stay private to
     * this class.
     */
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    /**
     * Public so that receivers can register for these actions with LocalBroadcastManager.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
}
