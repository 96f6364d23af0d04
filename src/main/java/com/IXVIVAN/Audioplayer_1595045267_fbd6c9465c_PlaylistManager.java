/*
 * Runs playlist work queued as intents on the IntentService worker thread: LOAD reads a saved
 * playlist file and checks its age, EXPAND rebuilds the current playlist from four string-array
 * resources, and SAVE writes the current playlist to a file. A CANCEL intent is handled in
 * onStartCommand, which runs on the main thread, so it can flag the loader or expander while a
 * request is still running. The volatile fields carry that cancellation state between the two
 * threads. Each step records a PlaylistStatus both in memory and in private SharedPreferences,
 * where the static helpers read it. Each outcome is announced through LocalBroadcastManager.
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

public class Audioplayer_1595045267_fbd6c9465c_PlaylistManager extends IntentService {
    
    /**
     * Shared by every instance and by callers through setPlaylist and getPlaylist. A successful
     * LOAD or EXPAND replaces it, EXPAND starts from it and SAVE writes it.
     */
    private static Playlist playlist;
    /**
     * The in-memory copy of the status. setStatus mirrors it to preferences, and broadcastError
     * sends its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader or saver in use. While the status is SAVING, the cancel paths leave it alone so
     * that a write can finish.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    /**
     * Kept as a field so that a CANCEL on the main thread can call cancel() while expand() runs on
     * the worker thread.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;
    /**
     * Set only by a CANCEL intent. Once set, later LOAD and EXPAND requests on this instance
     * report cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    
    public Audioplayer_1595045267_fbd6c9465c_PlaylistManager() {
        super("Audioplayer_1595045267_fbd6c9465c_PlaylistManager");
    }
    
    static void setPlaylist(final Playlist playlist) {
        Audioplayer_1595045267_fbd6c9465c_PlaylistManager.playlist = playlist;
    }
    
    static Playlist getPlaylist() {
        return Audioplayer_1595045267_fbd6c9465c_PlaylistManager.playlist;
    }
    
    @Override public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast, because every result path sends through it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override public void onDestroy() {
        // Marks a pending or running load as cancelled by setting its state directly. A save is
        // skipped so the file write is not cut off.
        if(this.status != PlaylistStatus.SAVING && this.playlistFile != null && (this.playlistFile.isPending() || this.playlistFile.isInProgress())) {
            this.playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        if(this.playlistBuilder != null && (this.playlistBuilder.isPending() || this.playlistBuilder.isInProgress())) {
            this.playlistBuilder.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Runs on the main thread as soon as the intent arrives, ahead of whatever onHandleIntent is
     * processing. The CANCEL intent is still passed to super, so it is queued too, but
     * onHandleIntent matches no action for it and ignores it.
     */
    @Override public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && "com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistFile != null && status != PlaylistStatus.SAVING) {
                this.playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
            if (this.playlistBuilder != null) {
                this.playlistBuilder.cancel();
            }
            // Stopping the service leads to onDestroy, which repeats the cancellation checks for
            // anything still pending.
            this.stopSelf();
        } 
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override protected void onHandleIntent(final Intent intent) {
        if(intent != null) {
            Intent broadcast;
            final String action = intent.getAction();
            if ("com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                // The default age limit is 86400000 ms, which is 24 hours. A value of 0 or less
                // turns the age check off.
                final long maxAgeMillis = intent.getLongExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null filename gives an ERROR broadcast with no FILENAME extra. An empty one
                // gives an ERROR broadcast with an empty FILENAME.
                if(filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
                    // A cancellation can show up in three places: the CANCEL flag, the loader
                    // state, or the builder left by an earlier EXPAND on this instance. Any of
                    // them turns the result into CANCELLED_LOADING.
                    if(!this.cancelled && (this.playlistFile == null || !this.playlistFile.isCancelled()) && (this.playlistBuilder == null || !this.playlistBuilder.isCancelled())) {
                        if(playlist != null) {
                            broadcast = new Intent();
                            broadcast.setAction("com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static is stored before the broadcast, so receivers that call
                            // getPlaylist see the new playlist.
                            Audioplayer_1595045267_fbd6c9465c_PlaylistManager.playlist = playlist;
                            broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                            broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(broadcast);
                        } else {
                            broadcast = new Intent();
                            broadcast.setAction("com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status sent here comes from loadPlaylist: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING when the file load was cancelled without an
                            // exception.
                            broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", this.status.name());
                            broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if ("com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs a playlist that was already loaded, expanded or set. Without one it
                // reports ERROR_EXPANDING with no extras.
                Playlist savedPlaylist = Audioplayer_1595045267_fbd6c9465c_PlaylistManager.playlist;
                if(savedPlaylist != null) {
                    final String playlistId = savedPlaylist.id;
                    // Each resource id defaults to 0 when the extra is absent.
                    final int filesId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                    // Example: a null filename with SAVE_AFTER_EXPANDING true passes this check,
                    // so toSave is true. savePlaylist then rejects the null name and broadcasts
                    // ERROR_SAVING after PLAYLIST_EXPANDED.
                    final boolean toSave = !"".equals(filename) && intent.getBooleanExtra("com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist;
                    // A CANCEL that has already arrived skips building altogether.
                    if(cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else {
                        final Resources res;
                        if((res = this.getResources()) != null) {
                            this.playlistBuilder = new Playlist.PlaylistExpander(savedPlaylist.id, savedPlaylist.name);
                            final String[] filenames = res.getStringArray(filesId);
                            final String[] titles = res.getStringArray(titlesId);
                            final String[] descriptions = res.getStringArray(descriptionsId);
                            final String[] trackTypes = res.getStringArray(trackTypesId);
                            this.playlistBuilder.description = savedPlaylist.description;
                            this.playlistBuilder.author = savedPlaylist.author;
                            this.playlistBuilder.category = savedPlaylist.category;
                            this.playlistBuilder.artwork = savedPlaylist.artwork;
                            // The four arrays are handed to expand() together. The result keeps
                            // the saved playlist's id, name and the metadata copied above.
                            expandedPlaylist = this.playlistBuilder.expand(filenames, titles, descriptions, trackTypes).build();
                        } else {
                            expandedPlaylist = null;
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expand reports
                    // CANCELLED_EXPANDING even if build() returned a playlist.
                    if(this.playlistBuilder != null && this.playlistBuilder.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist before the static is replaced
                        // and PLAYLIST_EXPANDED is sent.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcast = new Intent();
                        broadcast.setAction("com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1595045267_fbd6c9465c_PlaylistManager.playlist = expandedPlaylist;
                        broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        this.broadcastManager.sendBroadcast(broadcast);
                        // The save runs after the expand broadcast, so receivers get
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
                        if(toSave) {
                            this.savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set before the write starts so that a CANCEL in the meantime does not
                // mark the file as cancelled.
                this.setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                this.savePlaylist(Audioplayer_1595045267_fbd6c9465c_PlaylistManager.playlist, filename);
            }
        }
        
    }
    
    /**
     * Returns a playlist only when the file loads and is fresh enough. Every other outcome returns
     * null and leaves a status saying why.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        this.playlistFile = new Playlist.PlaylistFile();
        Playlist playlist;
        if(this.playlistFile != null) {
            try {
                // The time is taken before the load, so the file's age is measured from the start
                // of the request.
                final long now = System.currentTimeMillis();
                this.playlistFile.load(this, filename);
                if(!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed()) {
                    final long age;
                    // A positive max age rejects files older than it or dated in the future
                    if(maxAgeMillis > 0L && ((age = now - this.playlistFile.timestamp) < 0L || age > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        // Only a fresh file becomes a Playlist. AudioService is told about it
                        // before FRESH is returned to the caller's checks.
                        playlist = this.playlistFile.createPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else {
                    // A cancelled load leaves the status at LOADING; a failed one sets ERROR_LOADING.
                    if(this.playlistFile.hasFailed()) {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    playlist = null;
                } 
            } catch(FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
                playlist = null;
            } catch(IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                playlist = null;
            } 
        } else {
            playlist = null;
        } 
        
        return playlist;
    }
    
    /**
     * A null playlist, a null filename or an empty filename, or an IOException from save(), ends
     * in ERROR_SAVING and an ERROR broadcast. Success ends in SAVED and PLAYLIST_SAVED.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Replaces any loader in the field, so while the status is SAVING the cancel paths see
            // this saver and leave it running.
            this.playlistFile = new Playlist.PlaylistFile(playlist);
            try {
                this.playlistFile.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(filename);
                // This return keeps a successful save from falling through to the error path
                // below.
                return;
            } catch(IOException e) {
                e.printStackTrace();
            } 
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
        
    }
    
    /**
     * Each status change also goes to preferences, so other components can read it with getStatus
     * without binding to the service.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.persistStatus("STATUS", status);
    }
    
    private void persistStatus(final String key, final PlaylistStatus value) {
        SharedPreferences prefs;
        if((prefs = this.getSharedPreferences("com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager", Context.MODE_PRIVATE)) != null) {
            SharedPreferences.Editor editor;
            if((editor = prefs.edit()) != null) {
                editor.putString(key, value.name());
                // commit() blocks until the write finishes. From onHandleIntent that blocking
                // happens on the worker thread.
                editor.commit();
            }
        }
        
    }
    
    /**
     * Returns UNKNOWN when no status has been stored. A stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs;
        if((prefs = contextWrapper.getSharedPreferences("com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager", Context.MODE_PRIVATE)) != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * These checks read the last persisted status, not the in-memory field of any running
     * instance.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * The max age is set to 0, which skips the staleness check in loadPlaylist, so a file of any
     * age loads.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent;
        (intent = new Intent("com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager.action.LOAD", null, context, Audioplayer_1595045267_fbd6c9465c_PlaylistManager.class)).putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    private void broadcastSaved(final String filename) {
        final Intent broadcast;
        (broadcast = new Intent()).setAction("com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(broadcast);
    }
    
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast;
        (broadcast = new Intent()).setAction("com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell the failure kind apart, for example NOT_FOUND from
        // CANCELLED_LOADING.
        broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        }
        // FILENAME and PLAYLIST_ID are added only when given, so receivers must handle either one
        // being absent.
        if (playlistId != null) {
            broadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(broadcast);
    }
    
    /**
     * This is the common prefix of every action and broadcast name used above.
     */
    public static String getActionPrefix() {
        return "com.IXVIVAN.Audioplayer_1595045267_fbd6c9465c.PlaylistManager.";
    }
}
