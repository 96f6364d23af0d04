/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast carrying a status and, where known, the filename
 * and playlist id. The last playlist that was loaded or expanded is kept in a static field, so a
 * later expand or save intent works on whatever the previous request left there. Every status
 * change is written to private shared preferences, which lets other components check progress
 * through the static readStatus helpers without binding to the service. Cancellation arrives
 * through onStartCommand on the main thread and reaches the worker through volatile fields that
 * are checked after loading and before and after expanding.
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
import com.IXVIVAN.Playlist.PlaylistFile.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595046030_b08a48b668_PlaylistManager extends IntentService {
    // Prefix shared by the actions and broadcasts of this service.
    public static String getActionPrefix() {
        return "com.IXVIVAN.Audioplayer_1595046030_b08a48b668.PlaylistManager.";
    }

    /**
     * Actions handled by onHandleIntent; each is built from the shared prefix, as the broadcast
     * actions below are.
     */
    public static final String ACTION_LOAD_PLAYLIST = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = getActionPrefix() + "action.EXPAND";
    /**
     * Acted on in onStartCommand so it takes effect at once rather than waiting in the worker
     * queue behind the request it cancels.
     */
    public static final String ACTION_CANCEL_LOADING_EXPANDING = getActionPrefix() + "action.CANCEL";
    // Sent after a playlist has been loaded.
    public static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    // Sent when no playlist could be loaded; the status extra tells why.
    public static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    // Sent after a playlist has been saved. The playlist itself is not broadcasted here.
    public static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    // Sent after a playlist has been expanded. The playlist itself is not broadcasted here.
    public static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    // Something went wrong in one of the above actions.
    public static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";

    protected static final String EXTRA_PREFIX = "com.IXVIVAN.PlaylistManager.extra";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    /**
     * Read as a long; a value of 0 or less turns off the age check in load, and when the extra is
     * absent the load action uses 24 * 3600000 = 86400000 ms.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    /**
     * Resource ids of string arrays passed to the expander; a missing extra reads as 0.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    /**
     * Used only when the filename extra is not the empty string; a missing filename still lets
     * save run, and save then reports ERROR_SAVING.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";

    /**
     * The preferences file name is the action prefix with its last character, the trailing dot,
     * removed.
     */
    protected static final String SP_NAME = getActionPrefix().substring(0, getActionPrefix().length() - 1);
    protected static final String SP_KEY_STATUS = "STATUS";

    /**
     * Static so the playlist outlives each service instance; it is replaced after a successful
     * load or expand and read by expand, save and getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * Written by onStartCommand on the main thread and read by the worker thread, hence volatile;
     * it is never reset, so it holds for the rest of this instance.
     */
    private volatile boolean cancelled;
    /**
     * The value last passed to setStatus; broadcasts read it from here and readStatus reads the
     * stored copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The PlaylistFile of the current load or save; onDestroy and the cancel action cancel it by
     * writing its state field directly.
     */
    private volatile PlaylistFile file;
    /**
     * Created per expand request and kept afterwards, so a later load on the same instance also
     * consults its cancelled flag.
     */
    private volatile PlaylistExpander expander;
    private LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1595046030_b08a48b668_PlaylistManager() {
        super("Audioplayer_1595046030_b08a48b668_PlaylistManager");
    }

    /**
     * Lets package code replace the playlist that expand and save will use.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast in this class goes through this manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A playlist that is being saved is left to finish.
        if (status != PlaylistStatus.SAVING) {
            // Only a load or save still in progress is marked cancelled; a file that has finished
            // or failed keeps its state.
            if (file != null && (file.isLoading() || file.isSaving())) file.state = LoaderState.CANCELLED;
        }
        // The expander is cancelled only while it is pending or expanding.
        if (expander != null && (expander.isPending() || expander.isExpanding())) expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel updates the shared
        // fields while a load or expand is still running on the worker.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL_LOADING_EXPANDING.equals(action)) {
                cancelled = true;
                // A save in progress is not cancelled, as in onDestroy.
                if (file != null && status != PlaylistStatus.SAVING) file.state = LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                // Stopping the service leads to onDestroy, which applies its own cancel conditions
                // to the file and expander.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is stored first so readStatus reports the load as running while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600000);

                // A null or empty filename ends the request with an ERROR broadcast and no
                // NOT_LOADED broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = load(filename, max_age_millisecs);

                // Check for cancellation before broadcasting the loaded playlist.
                if (cancelled || (file != null && file.isCancelled()) || (expander != null && expander.isCancelled())) {
                    // Any of the three cancel signals takes precedence over the result, even a
                    // playlist that loaded, and loadedPlaylist is then left unchanged.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    Intent loaded = new Intent();
                    loaded.setAction(ACTION_PLAYLIST_LOADED);
                    loaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is published through the static field before the broadcast so
                    // receivers can fetch it with getLoadedPlaylist; only its id travels in the
                    // intent.
                    loadedPlaylist = playlist;
                    loaded.putExtra(EXTRA_FILENAME, filename);
                    loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(loaded);
                } else {
                    Intent nonLoaded = new Intent();
                    nonLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    nonLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status load settled on, such as NOT_FOUND, STALE or
                    // ERROR_LOADING, so receivers can tell why nothing was loaded.
                    nonLoaded.putExtra(EXTRA_STATUS, status.name());
                    nonLoaded.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(nonLoaded);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expand works on the playlist left by the last load or expand, not on one named
                // by the intent.
                final Playlist plist = loadedPlaylist;
                String id = null;

                if (plist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    id = plist.id;
                }

                final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The constant-first equals keeps a null filename from throwing; a null filename
                // with the flag set then reaches save, which reports ERROR_SAVING.
                final boolean save_after_expanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                final Playlist expanded;

                // A cancel that arrived before this point ends the request before any expander is
                // created.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plist.id);
                    return;
                } else if (plist != null) {
                    final Resources res = getResources();
                    // A null Resources gives a null result, which is reported below as
                    // ERROR_EXPANDING.
                    if (res == null) {
                        expanded = null;
                    } else {
                        // The new expander replaces any earlier one, so onDestroy and the cancel
                        // action act on this expansion.
                        expander = new PlaylistExpander(plist.id, plist.name);
                        // String array resources describing the tracks.
                        final String[] files = res.getStringArray(files_res_id);
                        final String[] titles = res.getStringArray(titles_res_id);
                        final String[] descriptions = res.getStringArray(descriptions_res_id);
                        final String[] track_types = res.getStringArray(track_types_res_id);

                        // Metadata that the constructor does not take is copied over from the
                        // loaded playlist.
                        expander.description = plist.description;
                        expander.version = plist.version;
                        expander.category = plist.category;
                        expander.language = plist.language;

                        // Expansion runs here on the worker thread while the main thread may
                        // cancel the same expander.
                        expanded = expander.expand(files, titles, descriptions, track_types).getPlaylist();
                    }
                } else {
                    expanded = null;
                }

                // Checked after expand returns so a cancel during expansion discards the result
                // and leaves loadedPlaylist as it was.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                }

                if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is told before the static field changes and before the
                    // broadcast goes out.
                    AudioService.onPlaylistExpanded(expanded);

                    Intent intentExpanded = new Intent();
                    intentExpanded.setAction(ACTION_PLAYLIST_EXPANDED);
                    intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedPlaylist = expanded;
                    intentExpanded.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    localBroadcastManager.sendBroadcast(intentExpanded);
                    // Saving happens in this same request after the broadcast, so EXPANDED has
                    // already been reported even if the save then fails.
                    if (save_after_expanding) {
                        save(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // SAVING is set before save runs so that onDestroy and the cancel action leave the
                // file alone.
                setStatus(PlaylistStatus.SAVING);
                // Saves the playlist from the last load or expand; if there is none, save reports
                // ERROR_SAVING.
                final Playlist playlist = loadedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                save(playlist, filename);
            } else if (ACTION_CANCEL_LOADING_EXPANDING.equals(action)) {
                // Handled in onStartCommand().
            }
        }
    }

    /**
     * Reads the named file into a new PlaylistFile, checks its age and returns the playlist, or
     * returns null with status set to say why; the file is assigned to the field first so
     * onDestroy and the cancel action can cancel it while it loads.
     */
    private Playlist load(final String filename, final long max_age_millisecs) {
        file = new PlaylistFile();

        try {
            // Taken before the read, so the age is measured from when loading started.
            final long now_millisecs = System.currentTimeMillis();

            file.load(this, filename);

            if (file.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            // A cancelled load returns null without changing status; onHandleIntent then reports
            // CANCELLED_LOADING.
            if (file.isCancelled() || file.hasFailed()) return null;

            final long loadTime = file.timestamp;
            final long age = now_millisecs - loadTime;  // Loading age relative to now.

            // With a maximum of 86400000 ms, a file stamped 90000000 ms ago is STALE, and so is a
            // timestamp in the future, since its age is negative; a maximum of 0 or less skips
            // this check.
            if (max_age_millisecs > 0 && (age < 0 || age > max_age_millisecs)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            final Playlist playlist = file.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);

            // AudioService is told here, before onHandleIntent checks for cancellation.
            AudioService.onPlaylistLoaded(playlist);

            return playlist;
        } catch (final FileNotFoundException e) {
            // No saved playlist file yet.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (final IOException e) {
            // Any other read error is logged and reported as ERROR_LOADING.
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }

    /**
     * Writes the playlist to filename, ending in SAVED with a PLAYLIST_SAVED broadcast or in
     * ERROR_SAVING with an ERROR broadcast; no cancel check is made here.
     */
    private void save(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Set again here because the expand path reaches save while status is EXPANDED.
        setStatus(PlaylistStatus.SAVING);

        // Replaces any earlier file object; a cancel during this save leaves it to finish.
        file = new PlaylistFile(playlist);

        try {
            file.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, so the field and the stored copy stay in step.
     */
    private void setStatus(final PlaylistStatus value) {
        status = value;
        storeStatus(SP_KEY_STATUS, status);
    }

    private void storeStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        if (sp == null) return;
        final SharedPreferences.Editor editor = sp.edit();
        if (editor == null) return;
        editor.putString(key, status.name());
        // commit writes synchronously, so the stored status is current before the broadcast that
        // follows.
        editor.commit();
    }

    /**
     * Returns UNKNOWN when no status has been stored; valueOf throws IllegalArgumentException if
     * the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, MODE_PRIVATE);
        if (sp != null && sp.contains(SP_KEY_STATUS))
            status = PlaylistStatus.valueOf(sp.getString(SP_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * These helpers read the stored status, so they report the last value set even after the
     * service has stopped; a service stopped during a load can still read as LOADING.
     */
    static boolean isExpanding(final ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent loadIntent(final Context ctx, final String filename) {
        // A maximum age of 0 loads the playlist regardless of its age.
        final Intent loadPlaylistIntent = new Intent(ACTION_LOAD_PLAYLIST, null, ctx, Audioplayer_1595046030_b08a48b668_PlaylistManager.class);
        loadPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
        loadPlaylistIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return loadPlaylistIntent;
    }

    /**
     * Handled in onHandleIntent, where it saves loadedPlaylist under the filename extra.
     */
    public static final String ACTION_SAVE_PLAYLIST = getActionPrefix() + "action.SAVE";

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Every error broadcast carries the status; filename and id are added only when known, so
     * receivers must allow either one to be missing.
     */
    private void broadcastError(final String filename, final String id) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (id != null) intent.putExtra(EXTRA_PLAYLIST_ID, id);
        localBroadcastManager.sendBroadcast(intent);
    }
}
