/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast. LOAD reads a stored playlist file and, if its
 * timestamp is recent enough, makes it the shared current playlist. EXPAND builds a new playlist
 * from the current one and four string-array resources, and may then save it. SAVE writes the
 * current playlist to a file. Every step goes through setStatus, which keeps the status in a field
 * and in SharedPreferences so static helpers can read it without an instance. CANCEL is caught in
 * onStartCommand, so it can stop a running load or expansion.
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

public class Audioplayer_1595040831_fbc1e56ab4_PlaylistManager extends IntentService
{
    /**
     * This is static, so every instance and every caller of the getter and setter shares it. LOAD
     * and EXPAND replace it, and SAVE writes whatever it holds.
     */
    private static Playlist currentPlaylist;
    /**
     * These are volatile because onStartCommand and onDestroy read and cancel them on the main
     * thread while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistFile playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * setStatus mirrors this into SharedPreferences. The SAVING value also stops CANCEL and
     * onDestroy from cancelling a file write in progress.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this. LOAD checks it after loading, and EXPAND checks it before
     * expanding.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    
    public Audioplayer_1595040831_fbc1e56ab4_PlaylistManager() {
        super("Audioplayer_1595040831_fbc1e56ab4_PlaylistManager");
    }
    
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1595040831_fbc1e56ab4_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    static Playlist getCurrentPlaylist() {
        return Audioplayer_1595040831_fbc1e56ab4_PlaylistManager.currentPlaylist;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcasts reach only receivers registered in this app's process.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // The store is marked cancelled only while it is loading or saving and the status is not
        // SAVING, so an explicit save is left to finish.
        if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isLoading() || this.playlistStore.isSaving())) {
            this.playlistStore.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
        // The expander is cancelled only while it is pending or running.
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // an earlier LOAD or EXPAND is still being handled. The CANCEL intent is then queued like
        // any other, and onHandleIntent matches no action for it.
        if (intent != null && "com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistStore != null && status != PlaylistStatus.SAVING) {
                this.playlistStore.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent carries no action, so it is ignored.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if ("com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager.action.LOAD".equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
            if (filename == null || "".equals(filename)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            // Without the extra, the maximum age defaults to 86400000 ms, which is 24 hours.
            // createLoadIntent passes 0 instead, which accepts any age.
            final Playlist playlist = this.loadPlaylist(filename, intent.getLongExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L));
            // Cancellation wins over any result. The CANCEL flag, a cancelled store, or a
            // cancelled expander (possibly left in the field by an earlier EXPAND in this
            // instance) each give CANCELLED_LOADING, even if a playlist came back.
            if (this.cancelled || (this.playlistStore != null && this.playlistStore.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(filename, null);
            }
            else if (playlist != null) {
                final Intent loaded = new Intent();
                loaded.setAction("com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                // The loaded playlist becomes the shared current one before the broadcast is sent,
                // so a receiver calling getCurrentPlaylist sees it.
                Audioplayer_1595040831_fbc1e56ab4_PlaylistManager.currentPlaylist = playlist;
                loaded.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                loaded.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                this.broadcaster.sendBroadcast(loaded);
            }
            else {
                final Intent notLoaded = new Intent();
                notLoaded.setAction("com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                // The status tells receivers why nothing was loaded, for example STALE when the
                // file is older than the maximum age, or NOT_FOUND when it does not exist.
                notLoaded.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", this.status.name());
                notLoaded.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                this.broadcaster.sendBroadcast(notLoaded);
            }
        }
        else if ("com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager.action.EXPAND".equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            // Expansion starts from the shared current playlist. With none set, the request fails
            // with ERROR_EXPANDING and no playlist id.
            final Playlist current = Audioplayer_1595040831_fbc1e56ab4_PlaylistManager.currentPlaylist;
            Playlist playlist = null;
            String playlistId = null;
            if (current != null) {
                playlistId = current.id;
                // A missing resource id defaults to 0, and getStringArray throws
                // Resources.NotFoundException for it, so callers must supply all four ids.
                final int filesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                // An empty filename turns saving off. A null filename with the flag set does not,
                // and savePlaylist then reports ERROR_SAVING after the expansion has been
                // broadcast.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, current.id);
                    return;
                }
                else {
                    final Resources resources = this.getResources();
                    if (resources != null) {
                        // The expander is stored in the field before it runs, so CANCEL or
                        // onDestroy can reach it during the expansion.
                        this.playlistExpander = new Playlist.PlaylistExpander(current.id, current.title);
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        final Playlist.PlaylistExpander expander = this.playlistExpander;
                        // Metadata that expand does not take as arguments is copied from the
                        // current playlist onto the expander.
                        expander.subtitle = current.subtitle;
                        expander.artwork = current.artwork;
                        expander.author = current.author;
                        expander.genre = current.genre;
                        playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
                // A null expander means resources were unavailable and no expansion ran. The
                // playlist is then null, so the result is ERROR_EXPANDING rather than a cancel.
                if (this.playlistExpander == null || !this.playlistExpander.isCancelled()) {
                    if (playlist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        final Intent expanded = new Intent();
                        expanded.setAction("com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expanded.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1595040831_fbc1e56ab4_PlaylistManager.currentPlaylist = playlist;
                        expanded.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcaster.sendBroadcast(expanded);
                        // Saving comes after the EXPANDED broadcast, so listeners learn of the new
                        // playlist before any save result. The status then moves on to SAVING, and
                        // then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            this.savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
            }
            else {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
            }
        }
        else if ("com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager.action.SAVE".equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            // With a null current playlist or filename, savePlaylist goes straight to ERROR_SAVING
            // and the error broadcast.
            this.savePlaylist(Audioplayer_1595040831_fbc1e56ab4_PlaylistManager.currentPlaylist, intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME"));
        }
    }
    
    /**
     * Returns the playlist only when the stored file loads and is fresh. Every other outcome
     * returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        this.playlistStore = new Playlist.PlaylistFile();
        Playlist playlist = null;
        if (this.playlistStore != null) {
            // Every path through the body breaks, so the loop runs only once.
            while (true) {
                try {
                    // The time is taken before load, so time spent reading does not count toward
                    // the age.
                    final long currentTimeMillis = System.currentTimeMillis();
                    this.playlistStore.load(this, filename);
                    // On cancel the status stays LOADING, on failure it is ERROR_LOADING, and null
                    // is returned; the caller decides what to broadcast.
                    if (this.playlistStore.isCancelled() || this.playlistStore.hasFailed()) {
                        if (this.playlistStore.hasFailed()) {
                            this.setStatus(PlaylistStatus.ERROR_LOADING);
                        }
                        break;
                    }
                    // Example: with the default maximum of 86400000 ms, a file stamped 3600000 ms
                    // ago has age 3600000 and is FRESH, while one stamped 90000000 ms ago is
                    // STALE. A timestamp in the future gives a negative age, which is STALE.
                    final long age = currentTimeMillis - this.playlistStore.timestamp;
                    // a non-positive maximum age accepts the stored playlist at any age
                    if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
                        playlist = this.playlistStore.toPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                        break;
                    }
                    this.setStatus(PlaylistStatus.STALE);
                    break;
                }
                catch (FileNotFoundException e) {
                    this.setStatus(PlaylistStatus.NOT_FOUND);
                    break;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    break;
                }
            }
        }
        return playlist;
    }
    
    /**
     * SAVING is set before the new store goes into the field, so CANCEL and onDestroy leave this
     * write alone.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistStore = new Playlist.PlaylistFile(playlist);
            try {
                this.playlistStore.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(filename);
                // Returning here skips the error report below. That report is reached both by
                // invalid input and by a failed write.
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }
    
    /**
     * Every status change goes through here, so the field and the stored copy stay equal.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.persistStatus("STATUS", status);
    }
    
    private void persistStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences preferences = this.getSharedPreferences("com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a getStatus call made right after sees the new
                // value.
                editor.commit();
            }
        }
    }
    
    /**
     * Reads the last status stored, which outlives the service instance. Returns UNKNOWN when
     * nothing has been stored yet.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper.getSharedPreferences("com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            // valueOf accepts only exact constant names. persistStatus writes name(), so stored
            // values match.
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * These checks look only at the stored status, so a status left by a service that stopped
     * mid-task still counts.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent("com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager.action.LOAD", null, context, Audioplayer_1595040831_fbc1e56ab4_PlaylistManager.class);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        // A maximum age of 0 makes loadPlaylist accept the stored playlist whatever its age.
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        this.broadcaster.sendBroadcast(intent);
    }
    
    /**
     * The current status name is always included. The filename and playlist id are added only when
     * non-null, so receivers must allow for either being absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }
    
    /**
     * Every action and broadcast name used in this class starts with this prefix.
     */
    public static String getActionPrefix() {
        return "com.IXVIVAN.Audioplayer_1595040831_fbc1e56ab4.PlaylistManager.";
    }
}
