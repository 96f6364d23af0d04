/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * driven by action intents, and reports each outcome through local broadcasts. LOAD reads a
 * playlist file, can reject it as stale, and makes it the current playlist. EXPAND builds a fuller
 * playlist from the current one plus four string-array resources and can then save it. SAVE writes
 * the current playlist to a file. The static current playlist is shared by these jobs and by other
 * classes. Every status change goes to a volatile field and to shared preferences, so static
 * helpers can read it from any context. CANCEL is handled on the main thread before queuing: it
 * sets a flag and cancels the active loader or expander, and the worker checks both after each
 * step.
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

public class Audioplayer_1595038823_995872fb38_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance; the IntentService stops itself once its queue
     * is empty, but readers can still reach the last loaded or expanded playlist.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
     * hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Once set by CANCEL it stays true for the rest of this instance, and later LOAD and EXPAND
     * jobs then end as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1595038823_995872fb38_PlaylistManager() {
        super("Audioplayer_1595038823_995872fb38_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return "com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is writing (status SAVING) is left alone so an in-progress save is not cut
        // short; only a pending or running load is marked cancelled.
        if (!PlaylistStatus.SAVING.equals(this.status) && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }

        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
        // effect at once instead of waiting behind the job it is meant to stop.
        if (intent != null && ("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager.action.CANCEL").equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null && status != PlaylistStatus.SAVING) {
                this.loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }

            if (this.expander != null) {
                this.expander.cancel();
            }

            this.stopSelf();
        }

        // The CANCEL intent is still queued here; onHandleIntent ignores it when it arrives.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager.action.LOAD").equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                // With no extra, the maximum age defaults to one day (24 × 60 × 60 × 1000 =
                // 86400000 ms). createLoadIntent passes 0 instead, which turns the staleness check
                // off.
                long maxAgeMillis = intent.getLongExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                    // A cancel can land during loadPlaylist, so all three signals are checked
                    // before the result is published. A cancelled loader returns null with status
                    // still LOADING, and this branch turns that into CANCELLED_LOADING.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                        if (playlist != null) {
                            Intent loaded = new Intent();
                            loaded.setAction("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            loaded.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
                            loaded.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(loaded);
                        } else {
                            // Reached for STALE, NOT_FOUND or ERROR_LOADING; the STATUS extra
                            // carries which one, e.g. STALE when a file saved two days ago meets
                            // the one-day default.
                            Intent notLoaded = new Intent();
                            notLoaded.setAction("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoaded.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", this.status.name());
                            notLoaded.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
                            this.broadcastManager.sendBroadcast(notLoaded);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                }
            } else if (("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager.action.EXPAND").equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist source = currentPlaylist;
                if (source != null) {
                    String playlistId = source.id;
                    boolean saveAfterExpanding = false;
                    // Missing extras default to 0, so callers must supply all four ids as
                    // string-array resources for getStringArray below.
                    int filesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                    // A null fileName does not block the flag; savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    if (!"".equals(fileName)
                            && intent.getBooleanExtra("com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        saveAfterExpanding = true;
                    }

                    Playlist expanded;
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, source.id);
                        return;
                    } else {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(source.id, source.title);
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // A local alias keeps this build working on the expander it created,
                            // even though the field is volatile.
                            Playlist.PlaylistExpander playlistExpander = this.expander;
                            playlistExpander.author = source.author;
                            playlistExpander.artworkUrl = source.artworkUrl;
                            playlistExpander.description = source.description;
                            playlistExpander.category = source.category;
                            expanded = playlistExpander.setTracks(files, titles, descriptions, trackTypes).build();
                        } else {
                            expanded = null;
                        }
                    }

                    // onStartCommand or onDestroy may cancel the expander from the main thread
                    // while build() runs, so cancellation wins over a non-null result.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }

                    if (expanded != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // The service is told about the expanded playlist before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(expanded);
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before the broadcast is sent, so receivers
                        // that call getCurrentPlaylist see the expanded playlist.
                        currentPlaylist = expanded;
                        expandedIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);

                        // Saving moves the status on from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING, with its own broadcast.
                        if (saveAfterExpanding) {
                            this.savePlaylist(expanded, fileName);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if (("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager.action.SAVE").equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // A null current playlist is passed through and reported as ERROR_SAVING by
                // savePlaylist.
                Playlist playlist = currentPlaylist;
                String fileName = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                this.savePlaylist(playlist, fileName);
            } else {
                // Cancel requests are handled in onStartCommand.
                ("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager.action.CANCEL").equals(action);
            }
        }
    }

    /**
     * Returns the playlist only when the file loads, is not cancelled or failed, and is fresh.
     * Every other path returns null and leaves a status explaining why; a cancelled loader leaves
     * the status unchanged.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistFile();
        Playlist.PlaylistFile playlistFile = this.loader;
        Playlist playlist = null;
        if (playlistFile != null) {
            try {
                // The time is taken before loading, so age is measured from when the request
                // started rather than from when reading finished.
                long now = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // Example: maxAgeMillis 86400000 and savedAt 90000000 ms ago gives age
                    // 90000000 > 86400000, so the result is STALE and null; a savedAt later than
                    // now gives a negative age, also STALE.
                    long age = now - this.loader.savedAt;
                    // A positive maximum age marks older (or future-dated) files as stale.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.loader.toPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent updates currentPlaylist and
                        // broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (this.loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Every call ends in exactly one broadcast: PLAYLIST_SAVED with SAVED on success, or ERROR
     * with ERROR_SAVING for a null playlist, a null or empty fileName, or an IOException.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so onDestroy and CANCEL now see this saver; both skip it
            // while the status is SAVING.
            this.loader = new Playlist.PlaylistFile(playlist);

            try {
                this.loader.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * The field serves this instance's cancel logic and broadcast extras; the preference copy lets
     * the static getStatus helpers read the state from other components.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        this.saveStatus("STATUS", newStatus);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = this.getSharedPreferences("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously; it runs on the worker thread except when the
                // status is set from elsewhere.
                editor.commit();
            }
        }

    }

    /**
     * Returns UNKNOWN when no status has been stored yet. Stored values come only from saveStatus
     * via name(), so valueOf gets a valid constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus fallback = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager", Context.MODE_PRIVATE);
        PlaylistStatus result = fallback;
        if (preferences != null) {
            result = fallback;
            if (preferences.contains("STATUS")) {
                result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    /**
     * These helpers read the persisted status, which keeps its last value after the service stops.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return PlaylistStatus.EXPANDING.equals(getStatus(wrapper));
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus current = getStatus(wrapper);
        return PlaylistStatus.LOADING.equals(current) || PlaylistStatus.EXPANDING.equals(current);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus current = getStatus(wrapper);
        return PlaylistStatus.SAVING.equals(current) || PlaylistStatus.EXPANDING.equals(current);
    }

    /**
     * A max age of 0 makes loadPlaylist accept a file of any age.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager.action.LOAD", null, context, Audioplayer_1595038823_995872fb38_PlaylistManager.class);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * The STATUS extra lets receivers tell cancellation from failure; the file name and playlist
     * id are added only when known.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.IXVIVAN.Audioplayer_1595038823_995872fb38.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
        }

        if (playlistId != null) {
            intent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcastManager.sendBroadcast(intent);
    }
}
