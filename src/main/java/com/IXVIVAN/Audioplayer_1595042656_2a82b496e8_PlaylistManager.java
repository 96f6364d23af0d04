/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one intent at a
 * time, and reports each outcome through LocalBroadcastManager broadcasts. Every step records a
 * PlaylistStatus both in a field and in private SharedPreferences, so other components can poll it
 * through the static readStatus helpers. The static currentPlaylist is the shared hand-off point:
 * broadcasting a loaded or expanded playlist sets it, and EXPAND and SAVE read it as their input.
 * Cancellation arrives on the main thread in onStartCommand and reaches the worker through the
 * volatile cancelled flag and the volatile store and builder fields.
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

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1595042656_2a82b496e8_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595042656_2a82b496e8.PlaylistManager";
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + ".broadcast";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";
    private static final String EXTRA_CAT_PREFIX = "com.IXVIVAN.";
    private static final String EXTRA_CAT = EXTRA_CAT_PREFIX + "PlaylistManager";
    private static final String EXTRA_FILENAME = EXTRA_CAT + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_CAT + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_CAT + ".extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_CAT + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_CAT + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_CAT + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_CAT + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_CAT + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_CAT + ".extra.STATUS";
    /**
     * Default maximum age for a LOAD intent that carries no age extra: 24 × 60 × 60 × 1000 =
     * 86400000 ms.
     */
    private static final long DAY_IN_MILLISECS = 86400000;
    /**
     * Name of the private SharedPreferences file holding the last status under STATUS_KEY;
     * saveStatus and readStatus both open it by this name.
     */
    private static final String STATUS_PREF = "com.IXVIVAN.Audioplayer_1595042656_2a82b496e8.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    /**
     * Set on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
     * nothing resets it, so it stays set for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Store of the current load or save, replaced on each call; kept as a field so onStartCommand
     * and onDestroy can mark it cancelled from another thread.
     */
    private volatile Playlist.PlaylistFile playlistStore;
    /**
     * Builder of the current expansion, kept as a field for the same cross-thread cancellation.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;
    private LocalBroadcastManager broadcastManager;
    /**
     * Last status passed to setStatus; the not-loaded and error broadcasts copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so it outlives any one service instance; it is the playlist that EXPAND expands and
     * SAVE writes, and it is replaced whenever a loaded or expanded playlist is broadcast.
     */
    private static Playlist currentPlaylist;
    
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1595042656_2a82b496e8_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1595042656_2a82b496e8_PlaylistManager() {
        super("Audioplayer_1595042656_2a82b496e8_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Set before any intent is handled; every broadcast method relies on it being non-null.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; otherwise a running load or save is marked
        // cancelled so the worker can stop.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.playlistStore != null) {
                if (this.playlistStore.isLoading() || this.playlistStore.isSaving()) {
                    this.playlistStore.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
            }
        }
        if (this.playlistBuilder != null) {
            if (this.playlistBuilder.isPending() || this.playlistBuilder.isExpanding()) {
                this.playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
        // earlier LOAD or EXPAND is still running on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                // As in onDestroy, a running save is not cancelled.
                if (this.playlistStore != null && status != PlaylistStatus.SAVING) {
                    this.playlistStore.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (this.playlistBuilder != null) {
                    this.playlistBuilder.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the cancellation for any
                // pending builder.
                stopSelf();
            } 
        }
        
        // The super call queues every intent for onHandleIntent, CANCEL included, where it has no
        // further effect.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY_IN_MILLISECS);
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Cancellation is checked before the result, so a cancelled run reports
                    // CANCELLED_LOADING even if a playlist came back.
                    if (this.cancelled ||
                            (this.playlistStore != null && this.playlistStore.isCancelled()) ||
                            (this.playlistBuilder != null && this.playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // Status here holds whatever loadPlaylist last set, such as STALE,
                        // NOT_FOUND or ERROR_LOADING, and the broadcast carries it.
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The template must already be in currentPlaylist, put there by an earlier load or
                // expansion or by setCurrentPlaylist.
                final Playlist template = getCurrentPlaylist();
                Playlist expandedPlaylist = null;
                boolean saveAfterExpanding = false;
                String id = null;                
                if (template != null) {
                    id = template.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is only requested for a non-empty name; a null filename passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrived before expansion started returns here without creating
                    // a builder.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, template.id);
                        return;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist keeps the template's id and name; addTracks takes
                            // the four resource arrays together, and the template's description,
                            // genre, author and language are copied over.
                            this.playlistBuilder = new Playlist.PlaylistExpander(template.id, template.name);
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            this.playlistBuilder.description = template.description;
                            this.playlistBuilder.genre = template.genre;
                            this.playlistBuilder.author = template.author;
                            this.playlistBuilder.language = template.language;
                            final Playlist pl = this.playlistBuilder
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            expandedPlaylist = pl;
                        }
                    }

                    // The builder may have been cancelled from the main thread while build() ran,
                    // which outranks a non-null result.
                    if (this.playlistBuilder != null && this.playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The expanded playlist is handed to AudioService and becomes current through
                        // the broadcast.
                        AudioService.playlistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);
                        // Saving comes after the expanded broadcast, so status moves from EXPANDED
                        // to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    // With no template there is nothing to expand, and the error broadcast carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; a null playlist or filename ends in
                // ERROR_SAVING.
                final Playlist pl = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }
    
    /**
     * Reads the file into a new PlaylistFile and returns the playlist only when it is fresh,
     * setting FRESH, STALE, ERROR_LOADING or NOT_FOUND along the way. A cancelled load returns
     * null and leaves the status for the caller to set. Example: with a max age of 86400000, a
     * file stamped 90000000 ms ago is STALE and one stamped 1000 ms ago is FRESH.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        Playlist playlist = null;
        this.playlistStore = new Playlist.PlaylistFile();
        try {
            // The time is taken before loading, so the age is measured from when the load began.
            final long now = System.currentTimeMillis();
            this.playlistStore.load(this, filename);
            if (!this.playlistStore.isCancelled() && !this.playlistStore.isFailed()) {
                final long playlistAgeMilliSecs = now - this.playlistStore.timestamp;
                // A negative age (timestamp in the future) is treated as stale too.
                if (maxAgeMilliSecs > 0 &&
                        (playlistAgeMilliSecs < 0 || playlistAgeMilliSecs > maxAgeMilliSecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = this.playlistStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService receives the playlist before the caller's broadcast sets
                    // currentPlaylist.
                    AudioService.playlistLoaded(playlist);
                }
            } else if (this.playlistStore.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (final FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Writes the playlist through a new PlaylistFile and broadcasts SAVED. A null playlist, a null
     * or empty filename, or an IOException all fall through to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(final Playlist pl, final String filename) {
        if (pl != null &&
                filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            this.playlistStore = new Playlist.PlaylistFile(pl);
            try {
                this.playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the error path below.
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        } 
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Each status change is also written to preferences, so readers in other components see it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(STATUS_PREF, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously on the worker thread, so the status is stored
                // before the matching broadcast goes out.
                editor.commit();
            }
        }
    }
    
    /**
     * Returns UNKNOWN when nothing has been stored yet; otherwise maps the stored enum name back
     * with valueOf.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(STATUS_PREF, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_KEY)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * LOADING and EXPANDING only last until the worker sets a later status, so these checks report
     * work in progress.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Builds a LOAD intent with a max age of 0, which disables the staleness check so any readable
     * file is accepted.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595042656_2a82b496e8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before sending, so receivers can read it with
            // getCurrentPlaylist on arrival.
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Filename and id are each optional; the status extra tells receivers which step failed, for
     * example CANCELLED_EXPANDING or ERROR_SAVING.
     */
    private void broadcastError(final String filename, final String id) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Every action name starts with this prefix plus a dot, so callers can match actions by it.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX + ".";
    }
}
