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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1595038368_6b8436fca2_PlaylistManager extends IntentService {

    /**
     * Set from onStartCommand on the main thread and read on the worker thread, so volatile makes
     * a CANCEL visible to a running load or expand.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status; setStatus also writes it to shared preferences so other
     * components can read it without a reference to this service.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // broadcaster
    private LocalBroadcastManager broadcaster;

    // keep a reference to the classes that load, save and expand the current playlist
    private volatile Playlist.PlaylistFile playlistFile;
    /**
     * Replaced by a new expander on each EXPAND; onDestroy and CANCEL act on the latest one only.
     */
    private volatile Playlist.PlaylistExpander expander;

    // keep an in-memory record of the current playlist
    private static Playlist currentPlaylist;

    public Audioplayer_1595038368_6b8436fca2_PlaylistManager() {
        super("Audioplayer_1595038368_6b8436fca2_PlaylistManager");
    }

    /**
     * Static, so the playlist outlives this service instance, which an IntentService stops once
     * its queue is empty.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A save in progress is left running so the file on disk is not left half-written; loading and
     * expanding are cancelled.
     */
    @Override
    public void onDestroy() {
        // cancel any task that is loading a playlist, unless a playlist is being saved
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isDownloading() || playlistFile.isLoading()) {
                    playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
            }
        }

        // cancel any task that is expanding a playlist
        if (expander != null) {
            if (expander.isRunning() || expander.isWaiting()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * CANCEL is acted on here, on the main thread, because onHandleIntent runs requests one at a
     * time and would only see it after the current task finished.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();

            // if this is to cancel loading or expanding, cancel any task that
            // is (down)loading or expanding a playlist and don't do anything else
            if ("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager.action.CANCEL".equals(action)) {

                // Stays true for the life of this instance, so later LOAD or EXPAND requests
                // queued on the same instance also end as cancelled.
                cancelled = true;

                if (playlistFile != null && status != PlaylistStatus.SAVING) {
                    // cancel the loading task
                    playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    // cancel the expanding task
                    expander.cancel();
                }

                // stop this service
                stopSelf();
            }
        }

        // The intent is still passed on and queued, so onHandleIntent also receives CANCEL and
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles the load, expand and save requests on the worker thread of
     * this IntentService.
     *
     * @param intent The Intent that starts the service
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            // get the action passed in the intent
            final String action = intent.getAction();

            // if this intent is to load a playlist
            if ("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");

                // Defaults to one day (86,400,000 ms) if the extra is absent; createLoadIntent
                // passes 0, which turns the age check off.
                final long maxAgeMillisecs = intent.getLongExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A null or empty filename skips loading and reports ERROR_LOADING with no
                // filename extra in the broadcast.
                if (filename != null && !"".equals(filename)) {
                    // handle playlist load
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // no need to broadcasting if cancelled
                    if (cancelled || playlistFile != null && playlistFile.isCancelled() || expander != null && expander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    } else {
                        // A null result can mean STALE, NOT_FOUND, ERROR_LOADING or a failed load;
                        // the status extra tells clients which.
                        if (playlist == null) {
                            // service unable to load the playlist and notify the client using a broadcast
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                            broadcaster.sendBroadcast(broadcastIntent);
                        } else {
                            // notify clients the playlist has been loaded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced only on success, so a failed load
                            // keeps the previous playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                            broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // an invalid filename was passed
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }

            // if this intent is to expand a playlist
            else if ("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // get reference to in-memory "partial" playlist
                Playlist partialPlaylist = getCurrentPlaylist();

                // EXPAND works on whatever playlist a prior LOAD or setCurrentPlaylist stored;
                // with none, the error broadcast carries neither filename nor id.
                if (partialPlaylist == null) {
                    // there is no playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // get variables used for expanding the playlist passed as parameters in the intent
                String playlistId = partialPlaylist.id;
                // The resource ids default to 0 when missing; getStringArray then throws
                // Resources.NotFoundException instead of returning empty arrays.
                int filesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId =  intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                // Saving needs a filename that is not empty and the flag set; a null filename
                // passes this test, but savePlaylist then reports ERROR_SAVING.
                boolean save = !"".equals(filename) && intent.getBooleanExtra("com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist playlist = null;

                // if cancelled, give up
                if (cancelled) {
                    // expanding was cancelled
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, partialPlaylist.id);
                    return;
                } else if (partialPlaylist != null) {

                    Resources res = getResources();

                    if (res != null) {

                        // create a new PlaylistExpander
                        expander = new Playlist.PlaylistExpander(partialPlaylist.id, partialPlaylist.name);


                        // get the lists of strings needed to create the playlist
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);

                        // set values needed to create an expanded playlist
                        expander.basePath = partialPlaylist.basePath;
                        expander.imagePath = partialPlaylist.imagePath;
                        expander.author = partialPlaylist.author;
                        expander.genre = partialPlaylist.genre;

                        // get expanded playlist
                        playlist = expander
                                .setTracks(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }

                // Cancellation is checked before the result, so a playlist built just before a
                // cancel is discarded.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is told about the expanded playlist before the static current
                    // playlist is swapped for it.
                    AudioService.onPlaylistExpanded(playlist);

                    // notify clients the playlist has been expanded
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    broadcaster.sendBroadcast(broadcastIntent);

                    // if the expanded playlist should be saved to disk
                    if (save) {
                        // Runs after the EXPANDED broadcast, so clients can use the playlist
                        // before it is written to disk.
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            }

            // if this intent is to save a playlist to disk
            else if ("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager.action.SAVE".equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                // A null current playlist or missing filename makes savePlaylist send
                // ERROR_SAVING.
                savePlaylist(
                        getCurrentPlaylist(),
                        intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME"));
            }

            else if ("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }

        }
    }

    /**
     * Loads a playlist from a local file, as long as the file is not older
     * than the given maximum age.
     *
     * @return Playlist object loaded from file, null if it was unable to
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;

        playlistFile = new Playlist.PlaylistFile();

        try {
            // check age of playlist (when was playlist last updated)
            long now = System.currentTimeMillis();
            // The time is taken before load so download or parse time does not count toward
            // the file's age.
            playlistFile.load(this, filename);

            if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }

            long age = now - playlistFile.lastModified;

            // maxAgeMillisecs of 0 or less accepts any age. Otherwise a lastModified in the
            // future gives a negative age, and the file is treated as stale. Example: max
            // 86,400,000 with a 90,000,000 ms age gives STALE.
            if (maxAgeMillisecs <= 0 || age >= 0 && age <= maxAgeMillisecs) {
                // load the local file into memory and return a Playlist object
                playlist = playlistFile.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                // AudioService is told only about fresh playlists; a stale file returns null
                // and is never parsed.
                AudioService.onPlaylistLoaded(playlist);
            } else {
                setStatus(PlaylistStatus.STALE);
            }
        } catch(FileNotFoundException fnf) {
            setStatus(PlaylistStatus.NOT_FOUND);

        } catch (IOException ex) {

            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        // Null on cancel, failure, staleness or an exception; the status set above tells these
        // cases apart.
        return playlist;
    }

    /**
     * Writes a playlist to a local file.
     *
     * @param playlist the playlist to save
     * @param filename the file on the Android device
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // Every path that does not return after a successful save falls through to ERROR_SAVING
        // and an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // need an instance of the class that can write the playlist to disk
            playlistFile = new Playlist.PlaylistFile(playlist);


            try {

                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Saves the status of this service in the Shared Preferences store so that
     * clients can check the class before trying to load, expand, or save a playlist.
     */
    private void setStatus(PlaylistStatus status) {

        // The field is set first, so broadcastError reads the new status in its STATUS extra.
        this.status = status;
        saveStatusToPrefs("STATUS", status);
    }

    /**
     * Convenience method for saving a key-value pair to shared preferences.
     */
    private void saveStatusToPrefs(String key, PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {

                prefsEditor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so getStatus callers see the
                // new value as soon as this returns.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Gets the status for this class saved in shared preferences.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws if the stored name is not a PlaylistStatus constant, for example
            // after an enum constant is renamed.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {

        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {

        PlaylistStatus playlistStatus = getStatus(contextWrapper);

        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {

        PlaylistStatus playlistStatus = getStatus(contextWrapper);

        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Utility method to get intent to call to load local playlist file.
     */
    static Intent createLoadIntent(Context context, String filename) {

        Intent intent = new Intent("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager.action.LOAD", null, context, Audioplayer_1595038368_6b8436fca2_PlaylistManager.class);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        // 0 disables the age check in loadPlaylist, so any existing file is loaded.
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);

        // notify clients the playlist has been saved
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Either argument may be null, and its extra is then left out; the STATUS extra is always
     * sent, taken from the current status.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction("com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        // notify clients of the failure
        broadcaster.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        return "com.IXVIVAN.Audioplayer_1595038368_6b8436fca2.PlaylistManager.";
    }
}
