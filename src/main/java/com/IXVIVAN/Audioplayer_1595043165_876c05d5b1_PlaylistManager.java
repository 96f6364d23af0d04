/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. The Intent's action picks the branch in
 * onHandleIntent. Load reads a playlist file and checks its age. Expand turns the held playlist
 * into track entries using four string-array resources. Save writes the held playlist to a file.
 * The held playlist is static, so expand and save work on whatever an earlier load or expand
 * stored. Each status change is also written to shared preferences for readStatus and the isBusy
 * helpers. Cancel requests arrive on the main thread in onStartCommand and set volatile fields
 * that the worker checks after loading or expanding.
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

public class Audioplayer_1595043165_876c05d5b1_PlaylistManager extends IntentService {
    /**
     * Static so the playlist outlives this instance: an IntentService stops itself once its queue
     * is empty, and a later request may run in a new instance.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the PlaylistFile of the most recent load or save, so the cancel paths check status
     * first to avoid cancelling a save in progress.
     */
    private volatile Playlist.PlaylistFile loader;
    /**
     * Only a CANCEL request sets this, and the shown code never clears it, so it affects every
     * request this instance still handles.
     */
    private volatile boolean cancelled;
    /**
     * Left as the last expand's expander after that request ends, so later load requests still
     * check its cancelled state.
     */
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1595043165_876c05d5b1_PlaylistManager() {
        super("Audioplayer_1595043165_876c05d5b1_PlaylistManager");
    }
    
    static void setLoadedPlaylist(Playlist aPlaylist) {
        loadedPlaylist = aPlaylist;
    }
    
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    @Override
    public void onCreate() {
        // Obtained before any onHandleIntent call, so the broadcast helpers can use it without a
        // null check.
        super.onCreate();

        // Get the local broadcast manager instance
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stop any playlist loading/expanding processes - but not saving!
        if (status != PlaylistStatus.SAVING) {
            // The loader is left alone during SAVING so a file being written is not cut off, but
            // the expander is cancelled whatever the status.
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent anIntent, int aFlags, int aStartId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect at
        // once even while a long load or expand is busy on the worker.
        if (anIntent != null) {
            final String action = anIntent.getAction();
            if ("com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null && status != PlaylistStatus.SAVING) {
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Stop this service.
                stopSelf();
            }
        }
        // Passing every intent on queues it for onHandleIntent, including CANCEL, which reaches
        // the empty branch there.
        return super.onStartCommand(anIntent, aFlags, aStartId);
    }

    @Override
    protected void onHandleIntent(Intent anIntent) {
        if (anIntent != null) {
            final String action = anIntent.getAction();
            if ("com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is set and persisted before the filename is checked, so a bad request
                // still shows up briefly as busy.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = anIntent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 hours; createLoadIntent sends 0, which turns
                // the age check in loadPlaylist off.
                final long maxAge = anIntent.getLongExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A null or empty name fails at once with ERROR_LOADING; a null name is left out
                // of the error broadcast.
                if ((fileName == null) || ("".equals(fileName))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(fileName, null);
                    return;
                }
                
                Playlist loaded = loadPlaylist(fileName, maxAge);
                
                // Checked after loadPlaylist returns, so a playlist that loaded fine is still
                // discarded when a cancel arrived meanwhile.
                if (cancelled ||
                        ((loader != null) && loader.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(fileName, null);
                }
                else {
                    if (loaded != null) {                                        
                        // Send a broadcast intent to say the loaded playlist is ready.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before the broadcast goes out, so
                        // receivers calling getLoadedPlaylist get this one.
                        Audioplayer_1595043165_876c05d5b1_PlaylistManager.setLoadedPlaylist(loaded);
                        broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
                        broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        // Send a broadcast intent to say the playlist has not been loaded.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status explains the failure, for example STALE, NOT_FOUND or
                        // ERROR_LOADING as set in loadPlaylist.
                        broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if ("com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion needs a playlist from an earlier successful load; without one the
                // request ends with ERROR_EXPANDING and no id.
                Playlist unexpanded = Audioplayer_1595043165_876c05d5b1_PlaylistManager.getLoadedPlaylist();
                String unexpandedId = null;
                Playlist expanded = null;
                
                if (unexpanded != null) {
                    if (unexpanded.id != null) {
                        unexpandedId = unexpanded.id;
                    }

                    // Get the file/title/etc arrays (ordered set of resources).
                    int idForFiles = anIntent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID", 0);
                    int idForTitles = anIntent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int idForDescriptions = anIntent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int idForTrackTypes = anIntent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    // A save after expanding is only considered when this name is not the empty
                    // string; a null name still reads the flag, and savePlaylist then reports
                    // ERROR_SAVING.
                    final String fileNameForExpanded = anIntent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                    // If the filename to use for the resulting expanded playlist is not empty 
                    // AND saveAfterExpanding has been true.
                    boolean saveAfterExpanding = (!"".equals(fileNameForExpanded)) ? anIntent.getBooleanExtra("com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;

                    // A cancel that came before expansion starts skips the work; if the playlist
                    // has no id, the broadcast carries none.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, unexpanded.id);
                        return;
                    }
                    else {
                        // Expand the playlist
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field rather than a local so onStartCommand and
                            // onDestroy can cancel a running expansion.
                            expander = new Playlist.PlaylistExpander(unexpanded.id, unexpanded.title);
                            String[] fileArray = resources.getStringArray(idForFiles);
                            String[] titleArray = resources.getStringArray(idForTitles);
                            String[] descriptionArray = resources.getStringArray(idForDescriptions);
                            String[] trackTypeArray = resources.getStringArray(idForTrackTypes);

                            // Put the metadata into the expander.
                            expander.annotation = unexpanded.annotation;
                            // The loaded playlist's annotation, image, creator and info are handed
                            // to the expander along with its id and title.
                            expander.image = unexpanded.image;
                            expander.creator = unexpanded.creator;
                            expander.info = unexpanded.info;

                            // Expand the playlist file listing into track info and get the expanded playlist out
                            expanded = expander.expand(fileArray, titleArray, descriptionArray, trackTypeArray).getPlaylist();
                        }
                    }

                    // The expander is still null only if getResources returned null; checking it
                    // after expand discards a result that was cancelled part way.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, unexpandedId);
                    } else {
                        if (expanded != null) {
                            // Successfully expanded
                            setStatus(PlaylistStatus.EXPANDED);

                            // Called with the expanded playlist, before the loaded playlist is
                            // replaced by it.
                            AudioService.onPlaylistExpanded(expanded);

                            // Send a broadcast intent to say the expanded playlist is ready.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the loaded one, so a later SAVE
                            // request writes the expanded version.
                            Audioplayer_1595043165_876c05d5b1_PlaylistManager.setLoadedPlaylist(expanded);
                            broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                            
                            // The save runs on the same worker thread right after the EXPANDED
                            // broadcast, so receivers get that first and then SAVED or ERROR.
                            if (saveAfterExpanding) {
                                // The savePlaylist() method sends an appropriate broadcast.
                                savePlaylist(expanded, fileNameForExpanded);
                            }
                        } else {
                            // Error expanding playlist
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendErrorBroadcast(null, unexpandedId);
                        }
                    }                    
                }
                else {
                    // Error expanding playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if ("com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever the static field holds; a null playlist or missing name ends in
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                final String fileName = anIntent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                final Playlist playlist = Audioplayer_1595043165_876c05d5b1_PlaylistManager.getLoadedPlaylist();
                savePlaylist(playlist, fileName);
            } else if ("com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager.action.CANCEL".equals(action)) {
                // Already handled the cancellation in onStartCommand()
                // but will be received here because cancel is an IntentService-derived
                // action also.
            }
        }
    }

    /**
     * Returns a playlist only when the file loaded, was neither cancelled nor failed, and is young
     * enough; otherwise returns null with status set to the reason.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistFile();
        try {
            // Taken before loading, so the time spent loading does not count toward the file's
            // age.
            long now = System.currentTimeMillis();
            loader.load(this, fileName);
            
            if (( ! ((loader != null) && loader.isCancelled())) &&
                    (loader.isFailed() == false)) {
                // Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age is
                // 90000000, which is over maxAge, so the result is STALE and null. A future
                // timestamp gives a negative age and is also stale; a maxAge of 0 or less skips
                // the check.
                long age = now - loader.timestamp;
                if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                    // Too old to use
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.getPlaylist(this);
                    // Loaded playlist freshly from playlist file.
                    setStatus(PlaylistStatus.FRESH);

                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            else if (loader.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException aFileNotFoundException) {
            // Not found error!
            playlist = null;
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException aIOException) {
            // Other I/O errors are logged and reported as ERROR_LOADING; a missing file is caught
            // above as NOT_FOUND.
            aIOException.printStackTrace();
            playlist = null;
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
        return playlist;
    }

    /**
     * Success returns early after the SAVED broadcast; invalid input or a thrown IOException falls
     * through to the ERROR_SAVING tail.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((playlist != null) && (fileName != null) && ( ! "".equals(fileName))) {
            setStatus(PlaylistStatus.SAVING);

            // Replacing the loader lets the cancel paths see the saving loader, and the SAVING
            // status keeps them from cancelling it.
            loader = new Playlist.PlaylistFile(playlist);
            
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(fileName);
                return;
            } catch (IOException aIOException) {
                aIOException.printStackTrace();
            }
        }
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(fileName, null);
    }
    
    /**
     * Updates the in-memory status and the persisted one; commit writes synchronously, so
     * readStatus in another component sees the value once this returns.
     */
    private void setStatus(PlaylistStatus aPlaylistStatus) {
        status = aPlaylistStatus;
        persistStatus("STATUS",aPlaylistStatus);
    }
    
    private void persistStatus(String key, PlaylistStatus aPlaylistStatus) {
        SharedPreferences settings = getSharedPreferences("com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager", 0);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putString(key,aPlaylistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; stored values always come from name(),
     * so valueOf can map them back.
     */
    static PlaylistStatus readStatus(ContextWrapper aContext) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = aContext.getSharedPreferences("com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager", 0);

        if ((settings != null) &&
            settings.contains("STATUS")) {
            String currentStatus=settings.getString("STATUS",PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(currentStatus);
        }
        
        return result;
    }
    
    static boolean isExpanding(ContextWrapper aContext) {
        return (readStatus(aContext) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * EXPANDING counts as busy loading because it replaces the loaded playlist.
     */
    static boolean isBusyLoading(ContextWrapper aContext) {
        PlaylistStatus status = readStatus(aContext);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * EXPANDING counts as busy saving too, since an expand request may end by saving.
     */
    static boolean isBusySaving(ContextWrapper aContext) {
        PlaylistStatus status = readStatus(aContext);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }
    
    /**
     * Builds a LOAD request with max age 0, which disables the staleness check so any existing
     * file is accepted.
     */
    static Intent createLoadIntent(Context aContext, String fileName) {
        Intent launchLoaderIntent = new Intent(
                "com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager.action.LOAD",
                null,
                aContext,
                Audioplayer_1595043165_876c05d5b1_PlaylistManager.class);
        // This request should trigger a refresh of the list without 
        // regard to the age of the current one.
        launchLoaderIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
        launchLoaderIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return launchLoaderIntent;
    }
    
    private void sendSavedBroadcast(String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(broadcastIntent);        
    }
    
    /**
     * Carries the current status name; the filename and playlist id extras are added only when not
     * null.
     */
    private void sendErrorBroadcast(String fileName, String unexpandedId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.IXVIVAN.Audioplayer_1595043165_876c05d5b1.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", fileName);
        }
        if (unexpandedId != null) {
            broadcastIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", unexpandedId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Matches the start of the action and broadcast strings used in this class.
     */
    public static String getActionPrefix() {
        String apkName = "com.IXVIVAN";
        return apkName + ".Audioplayer_1595043165_876c05d5b1" + ".PlaylistManager.";
    }


}
