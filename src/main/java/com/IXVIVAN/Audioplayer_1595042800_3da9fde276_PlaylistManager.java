/*
 * Runs playlist work requested through intents one at a time on the IntentService worker thread.
 * LOAD reads a saved playlist and checks its age, EXPAND builds a full playlist from the currently
 * loaded one plus string-array resources, and SAVE writes the loaded playlist to a file. Each step
 * records its PlaylistStatus both in a volatile field and in shared preferences, and the static
 * readStatus, isLoading, isSaving and isExpanding helpers read the preference copy from any
 * context. Results go out as local broadcasts, and successful loads and expansions also replace
 * the static loadedPlaylist and notify AudioService. A CANCEL intent is caught in onStartCommand
 * on the main thread, so it can flag the running loader or expander instead of waiting behind it
 * in the queue.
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
 * Loads, expands and saves playlists on a background worker thread.
 */
public class Audioplayer_1595042800_3da9fde276_PlaylistManager extends IntentService {

    // context-dependent action prefix.
    // actions prefixed with this value are only meant to be read by the receiver of this class.
    private static String sActionPrefix = "com.IXVIVAN.Audioplayer_1595042800_3da9fde276.PlaylistManager.";

    /** Lifecycle flag - indicates if this service \ worker thread was manually cancelled */
    private volatile boolean cancelled;

    /** Indicates the current status of the playlist. Compare to status values in {@link PlaylistStatus}. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Reference to the reader object. Retained so the reader can be stopped if needed. */
    private volatile Playlist.PlaylistFile loader;

    /** Reference to the expander object. Retained so the expander can be stopped if needed. */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Shared reference to the last loaded or expanded playlist.
     */
    private static Playlist loadedPlaylist;

    /**
     * Lets other code in the package supply the playlist that later EXPAND and SAVE intents work
     * on; broadcastLoaded and broadcastExpanded overwrite it as well.
     */
    static void setLoadedPlaylist(Playlist value) {
        loadedPlaylist = value;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Created in onCreate, so it is set before any intent reaches onHandleIntent or a broadcast
     * helper.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * IntentService requires a name, which it uses for its worker thread.
     */
    public Audioplayer_1595042800_3da9fde276_PlaylistManager() {
        super("Audioplayer_1595042800_3da9fde276_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize a broadcaster instance for broadcasting status info to UI
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Only flags work that is pending or running; a loader busy writing during SAVING is left
     * alone, so an in-progress save is not cut off.
     */
    @Override
    public void onDestroy() {
        // Safely terminate any running work
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistFile.State.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // The intent is still passed to super below, so it is also queued and later reaches
            // onHandleIntent, where it does nothing.
            if ((sActionPrefix + "action.CANCEL").equals(action)) {
                // handled here instead of on the worker thread so that running work can be stopped
                cancelled = true;
                // Same SAVING exception as in onDestroy: a write is not interrupted.
                if (loader != null && status != PlaylistStatus.SAVING)
                    loader.state = Playlist.PlaylistFile.State.CANCELLED;
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // run the action the user requested (as an intent)
        if (intent != null) {
            final String action = intent.getAction();

            if ((sActionPrefix + "action.LOAD").equals(action)) {

                // load a playlist
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                // default maximum age: one day
                final long maxAge = intent.getLongExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename skips reading entirely and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist p = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the null result, because a cancelled read
                    // leaves p null without setting a failure status.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (p == null) {
                        // Here p is null without cancellation, and the status extra carries
                        // whatever loadPlaylist left, such as NOT_FOUND, STALE or ERROR_LOADING.
                        Intent eBroadcast = new Intent();
                        eBroadcast.setAction(sActionPrefix + "broadcast.PLAYLIST_NOT_LOADED");
                        eBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        eBroadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
                        eBroadcast.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                        broadcaster.sendBroadcast(eBroadcast);
                    }
                    else broadcastLoaded(p, filename);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ((sActionPrefix + "action.EXPAND").equals(action)) {
                Playlist p = null;
                // expand a playlist
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works only on the playlist already held in loadedPlaylist; without one it
                // reports ERROR_EXPANDING with neither filename nor id.
                p = loadedPlaylist;
                if (p != null) {
                    String playlistId = p.id;
                    // The four extras must name string-array resources; their entries go to the
                    // expander together, in the order files, titles, descriptions, track types.
                    int filesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                    // An empty filename disables saving; a null one passes this test, and
                    // savePlaylist then reports ERROR_SAVING when the save flag is set.
                    boolean saveExpanded = !"".equals(fileName) && intent.getBooleanExtra("com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel that arrived before this point stops here without building
                    // anything.
                    if (!cancelled) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so onStartCommand and onDestroy can cancel it
                            // while expand runs.
                            expander = new Playlist.PlaylistExpander(p.id, p.name);
                            String[] fileList = resources.getStringArray(filesResId);
                            String[] titleList = resources.getStringArray(titlesResId);
                            String[] descriptionList = resources.getStringArray(descriptionsResId);
                            String[] trackTypeList = resources.getStringArray(trackTypesResId);
                            // Directory, format and default track type are copied from the loaded
                            // playlist, so the expanded one is built with the same settings.
                            expander.fileDirectory = p.fileDirectory;
                            expander.descriptionFormat = p.descriptionFormat;
                            expander.titleFormat = p.titleFormat;
                            expander.defaultTrackType = p.defaultTrackType;
                            p = expander.expand(fileList, titleList, descriptionList, trackTypeList).build();
                        }
                        else p = null;
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    // Checked after expand returns, since a cancel from the main thread can land
                    // during expansion.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (p != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // let the audio service know about the playlist
                        AudioService.onPlaylistExpanded(p);
                        broadcastExpanded(p);
                        // The save runs only after the EXPANDED broadcast, and its own SAVED or
                        // ERROR broadcast follows.
                        if (saveExpanded) {
                            savePlaylist(p, fileName);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ((sActionPrefix + "action.SAVE").equals(action)) {
                // save a playlist to storage
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                // Saves whatever loadedPlaylist holds now; savePlaylist reports ERROR_SAVING if it
                // is null or the filename is null or empty.
                savePlaylist(loadedPlaylist, filename);
            }
            else if ((sActionPrefix + "action.CANCEL").equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only if the file was read completely and is young enough; otherwise it
     * returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {

        Playlist p = null;

        // allocate the reader
        loader = new Playlist.PlaylistFile();
        try {
            // The time is taken before reading, so the computed age does not include the read
            // itself.
            long currentTime = System.currentTimeMillis();
            loader.read(this, fileName);
            if (!loader.isCancelled() && !loader.isFailed()) {
                long age = currentTime - loader.savedTime; // difference in ms
                // Example: with the default one-day limit, a file saved two hours ago gives age
                // 7200000, within 86400000, so it is FRESH; a saved time later than currentTime
                // gives a negative age and counts as STALE.
                if (maxAgeMilliSecs <= 0 || ((age >= 0) && (age <= maxAgeMilliSecs))) {
                    p = loader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // let the audio service know about the playlist
                    AudioService.onPlaylistLoaded(p);
                }
                else setStatus(PlaylistStatus.STALE);
            }
            else if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
        }
        catch (FileNotFoundException e1) {
            // A missing file gets its own status, so receivers can tell it apart from other read
            // errors.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return p;
    }

    /**
     * Writes through a new PlaylistFile kept in loader, so the SAVING guards in onStartCommand and
     * onDestroy treat it as a write.
     */
    private void savePlaylist(Playlist p, String fileName) {

        if (p != null && fileName != null && !"".equals(fileName)) {

            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistFile(p);
            try {
                loader.write(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;
            }
            catch (IOException e) {
                // Flag the error and fall through
                e.printStackTrace();
            }
        }

        // Reached both for invalid input and after a failed write, because the success path
        // returns early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * The field feeds the STATUS extra of error broadcasts; the preference copy is what the static
     * query helpers read.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        // save the new status to the shared prefs so the UI and the service can detect it
        saveStatusPref("STATUS", value);
    }

    private void saveStatusPref(String prefsKey, PlaylistStatus value) {

        SharedPreferences prefs = getSharedPreferences("com.IXVIVAN.Audioplayer_1595042800_3da9fde276.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(prefsKey, value.name());
                // commit writes synchronously, so the status is stored before the worker moves on
                // to its next step or broadcast.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Works from any context and returns UNKNOWN when nothing has been stored yet; Enum valueOf
     * throws if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.IXVIVAN.Audioplayer_1595042800_3da9fde276.PlaylistManager",
                0);
        if (prefs != null && prefs.contains("STATUS"))
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // True while a load or an expansion is the last recorded step.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String fileName) {
        // load a playlist from file/storage
        Intent result = new Intent(sActionPrefix + "action.LOAD", null, context, Audioplayer_1595042800_3da9fde276_PlaylistManager.class);
        result.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
        // Zero disables the age check, so a load started this way accepts a file of any age.
        result.putExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
        return result;
    }

    public static String getActionPrefix() { return sActionPrefix; }

    private void broadcastLoaded(Playlist p, String fileName) {
        Intent intent = new Intent();
        intent.setAction(sActionPrefix + "broadcast.PLAYLIST_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, so a receiver that calls getLoadedPlaylist sees the new playlist.
        loadedPlaylist = p;
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", p.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist p) {
        Intent intent = new Intent();
        intent.setAction(sActionPrefix + "broadcast.PLAYLIST_EXPANDED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Same ordering as broadcastLoaded: the shared playlist is replaced before receivers are
        // told.
        loadedPlaylist = p;
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", p.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(sActionPrefix + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Filename and id extras are added only when known; the STATUS extra holds the status set just
     * before the call.
     */
    private void broadcastError(String fileName, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(sActionPrefix + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
            intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
        if (playlistID != null)
            intent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        broadcaster.sendBroadcast(intent);
    }
}
