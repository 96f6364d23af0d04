/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A load opens the named file and rejects it as
 * STALE if it is older than the requested age; otherwise it parses the file and makes the result
 * the shared static current playlist. An expand feeds four string-array resources into a
 * PlaylistExpander seeded from the current playlist and can save the result, and a save writes the
 * current playlist. Each status change goes through setStatus, which also stores the status name
 * in private shared preferences so static helpers can query it from any ContextWrapper. Cancel
 * requests are caught in onStartCommand on the main thread before they are queued; they set the
 * volatile flags that the worker checks after its blocking calls and stop the service, but a
 * loader that is saving is left to finish.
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

public class Audioplayer_1595040682_f137b640af_PlaylistManager extends IntentService 
{
    /**
     * Loader of the current load or save, replaced by each loadPlaylist and savePlaylist call;
     * onStartCommand and onDestroy read it from the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistFile loader;
    /**
     * Set by each expand request and never cleared here; the main thread reads it to cancel a
     * running expansion.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by an ACTION_CANCEL request and checked by the worker after blocking calls.
     */
    private volatile boolean cancelled;  // true if we were cancelled
    
    // Broadcast manager:
    private LocalBroadcastManager broadcastManager;

    // Our current status:
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared across service instances and with other classes through the static accessors;
     * replaced after a successful load or expand.
     */
    static private Playlist currentPlaylist;
    
    public Audioplayer_1595040682_f137b640af_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1595040682_f137b640af_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // Every outgoing result goes through this manager, so broadcasts stay inside this app's
        // process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread, including after stopSelf from a cancel, while the worker may still
     * be inside a load, expand or save.
     */
    @Override
    public void onDestroy()
    {
        // Note that we do not cancel the loader if we're in the
        // process of saving:
        if (status != PlaylistStatus.SAVING)
        {
            // Flag the loader as cancelled instead of interrupting it:
            if ((loader != null) && (loader.isReading() || loader.isWriting()))
            {
                loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }

        // Unlike the loader, the expander is cancelled whatever the status, but only while it is
        // downloading or expanding.
        if ((expander != null) && (expander.isDownloading() || expander.isExpanding()))
        {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        // Runs on the main thread as each intent arrives, before the intent is queued for
        // onHandleIntent, so a cancel can reach work already running on the worker thread.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                // A loader that is saving is left alone so the file write is not cut short.
                if (loader != null && status != PlaylistStatus.SAVING)
                {
                    // Flag the loader as cancelled instead of interrupting it:
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }
                
                if (expander != null)
                {
                    expander.cancel();
                }
                
                // Stopping the service leads to onDestroy, which checks the loader and expander
                // again under its own conditions.
                stopSelf();
            }
        }
        
        // The cancel intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);    
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            Intent outgoingIntent;
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is stored before the filename is checked, so readers see it even for a
                // request that fails at once.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra the file may be at most 86400000 ms (24 × 60 × 60 × 1000, one
                // day) old; createLoadIntent passes 0 to turn the age check off.
                final long requestedMaxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_DEFAULT);

                // A null or empty filename fails before any loader is created; broadcastError
                // leaves a null filename out of the broadcast.
                if ((filename == null) || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    // Blocks while the file is read, and a cancel can arrive meanwhile through
                    // onStartCommand.
                    final Playlist playlist = loadPlaylist(filename, requestedMaxAgeMillisecs);

                    // Cancellation is tested before the null result, because a cancelled loader
                    // also yields null and would otherwise be reported as PLAYLIST_NOT_LOADED.
                    if (cancelled || 
                        ((loader != null) && loader.isCancelled()) ||
                        ((expander != null) && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null)
                    {
                        // The status left by loadPlaylist, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, tells receivers why nothing was loaded.
                        outgoingIntent = new Intent();
                        outgoingIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        outgoingIntent.putExtra(EXTRA_STATUS, status.name());
                        outgoingIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(outgoingIntent);
                    }
                    else  // Successfully loaded a playlist
                    {
                        // The parsed playlist becomes current only after cancellation has been
                        // ruled out, although AudioService was already told about it inside
                        // loadPlaylist.
                        currentPlaylist = playlist;
                        outgoingIntent = new Intent();
                        outgoingIntent.setAction(ACTION_PLAYLIST_LOADED);
                        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        outgoingIntent.putExtra(EXTRA_FILENAME, filename);
                        outgoingIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(outgoingIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))  // We expand the current playlist
            {
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpanding = false;
                Playlist expandedPlaylist = null;
                // Copied to a local so the whole expansion works on one playlist even if the
                // static field is replaced meanwhile.
                final Playlist playlistToExpand = currentPlaylist;

                // Nothing to expand:
                if (playlistToExpand == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String playlistToExpandId = playlistToExpand.id;
                // Each id defaults to 0, which Resources.getStringArray cannot resolve, so callers
                // must supply all four arrays.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String newFilename = intent.getStringExtra(EXTRA_FILENAME);

                // The save flag is read only when the filename is not the empty string;
                // savePlaylist still rejects a null or empty name with ERROR_SAVING.
                if (!"".equals(newFilename))
                {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                
                // A cancel that arrived while this request waited in the queue stops it before any
                // resources are read.
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.id);
                    return;
                }
                else if (playlistToExpand != null)
                {
                    final Resources res = getResources();
                    if (res != null)
                    {
                        // Each expand request replaces the expander field, so a cancel from the
                        // main thread reaches the expansion now running.
                        expander = new Playlist.PlaylistExpander(playlistToExpand.id,
                                                                 playlistToExpand.name);

                        if (expander != null)
                        {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);

                            // Carry the settings of the playlist over to the expander:
                            expander.userName = playlistToExpand.userName;
                            expander.password = playlistToExpand.password;
                            expander.sourceUrl = playlistToExpand.sourceUrl;
                            expander.monitorUrl = playlistToExpand.monitorUrl;
                            
                            // Blocks during the expansion; a null result, like a missing Resources
                            // object, ends in the ERROR_EXPANDING branch below.
                            expandedPlaylist = expander.setTracks(files, titles, descriptions, trackTypes).expand();
                        }
                    }
                }
            
                // Cancellation wins over a result, so an expander flagged cancelled is reported as
                // CANCELLED_EXPANDING even if it returned a playlist.
                if ((expander != null) && expander.isCancelled())  // Download was cancelled
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpandId);
                }
                else if (expandedPlaylist != null)  // Success!
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    
                    // The service is given the expanded playlist; currentPlaylist is replaced only
                    // below.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    
                    // Broadcast that we successfully expanded the playlist:
                    outgoingIntent = new Intent();
                    outgoingIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                    outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    outgoingIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(outgoingIntent);

                    // savePlaylist sets SAVING, which from then on stops cancel requests and
                    // onDestroy from flagging its loader.
                    if (saveAfterExpanding)
                    {
                        savePlaylist(expandedPlaylist, newFilename);
                    }
                }
                else  // Non-cancelled error occured
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistToExpandId);
                }
            }
            else if (ACTION_SAVE.equals(action))  // We save the current playlist
            {
                // SAVING is set before any check, so a cancel arriving now leaves the coming
                // loader alone; savePlaylist sets it again.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null current playlist or a missing filename ends in ERROR_SAVING and an error
                // broadcast.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Nothing to do, handled above
            }
        }
    }
    
    /**
     * Returns the parsed playlist only when the file opened with no cancel or error and passed the
     * age check. Every other path returns null, with NOT_FOUND, STALE or ERROR_LOADING set, or
     * with LOADING left as it was after a cancel.
     */
    private Playlist loadPlaylist(String filename, long requestedMaxAgeMillisecs)
    {
        Playlist playlist = null;

        // Stored in the field before opening, so onStartCommand and onDestroy can flag it during
        // the read.
        loader = new Playlist.PlaylistFile();
            
        try
        {
            // Taken before the file is opened, so a file whose modification time is later than
            // this gets a negative age below.
            final long now = System.currentTimeMillis();

            // If the file exists and hasn't been modified in the last
            // requestedMaxAgeMillisecs milliseconds, we load it:
            loader.openFile(this, filename);

            // Return null if the loader was cancelled or failed:
            if (!loader.isCancelled() && !loader.hasError())
            {
                final long lastModified = loader.lastModified;
                final long ageMillisecs = now - lastModified;

                // A max age of 0 or less skips the check. For example, with the default 86400000
                // and a file last modified 90000000 ms ago, the age exceeds the limit and the
                // result is STALE; a negative age is STALE too.
                if ((requestedMaxAgeMillisecs > 0) && (ageMillisecs < 0 || ageMillisecs > requestedMaxAgeMillisecs))
                {
                    setStatus(PlaylistStatus.STALE);
                    // leave playlist null
                }
                else
                {
                    // FRESH is set only after parsing succeeds; an IOException from parse goes to
                    // the catch below as ERROR_LOADING.
                    playlist = loader.parse(this);
                    setStatus(PlaylistStatus.FRESH);

                    // AudioService hears of the playlist here, before onHandleIntent checks for
                    // cancellation and broadcasts.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            else if (loader.hasError())
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is caught before its superclass IOException, so a missing file
            // gets its own status.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }
    
    /**
     * On success it broadcasts PLAYLIST_SAVED and returns early; a null playlist, a null or empty
     * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist != null) && (filename != null) && !"".equals(filename))
        {
            // Set again here because the expand path calls this method directly, without the
            // SAVING set by ACTION_SAVE.
            setStatus(PlaylistStatus.SAVING);

            // This replaces the loader field, so a cancel during the save finds the saving loader,
            // and both it and onDestroy leave it to finish.
            loader = new Playlist.PlaylistFile(playlist);


            try
            {
                // Blocks until the file is written, and cancel requests leave the loader unflagged
                // while the status is SAVING.
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                
                broadcastPlaylistSaved(filename);

                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // We get here on an error:
        setStatus(PlaylistStatus.ERROR_SAVING);
        // filename may be null here, and broadcastError then leaves it out.
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory field and the stored preference in step; callers must set the status
     * before broadcastError, which reads the field.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        writeStatusPreference(PREFERENCE_KEY_STATUS, newStatus);
    }

    private void writeStatusPreference(String key, PlaylistStatus value)
    {
        // One private preferences file shared by all instances; commit writes synchronously on the
        // calling thread, so a readStatus right afterwards sees the new value.
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the last status any instance stored, which stays after the service stops; returns
     * UNKNOWN when nothing has been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx)
    {
        PlaylistStatus p = PlaylistStatus.UNKNOWN;

        final SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
        if ((sharedPreferences != null) && sharedPreferences.contains(PREFERENCE_KEY_STATUS))
        {
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // name; in this code only setStatus writes this key.
            p = PlaylistStatus.valueOf(sharedPreferences.getString(PREFERENCE_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        
        return p;
    }
    
    /**
     * Like the two helpers below, this sees only the stored status, so it stays true until the
     * next setStatus call.
     */
    static boolean isExpanding(ContextWrapper ctx)
    {
        final PlaylistStatus status = readStatus(ctx);

        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx)
    {
        final PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx)
    {
        final PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
    
    static Intent createLoadIntent(Context ctx, String filename)
    {
        // An explicit intent naming this class, so only this service handles the load request.
        Intent outgoingIntent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1595040682_f137b640af_PlaylistManager.class);
        outgoingIntent.putExtra(EXTRA_FILENAME, filename);

        // Use a max age of 0 milliseconds so that the file is
        // loaded regardless of its age:
        outgoingIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return outgoingIntent;
    }
    
    private void broadcastPlaylistSaved(String filename)
    {
        final Intent outgoingIntent = new Intent();
        outgoingIntent.setAction(ACTION_PLAYLIST_SAVED);
        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outgoingIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(outgoingIntent);
    }

    /**
     * Always carries the current status name so receivers can tell failures, cancels and save
     * errors apart; filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        final Intent outgoingIntent = new Intent();
        outgoingIntent.setAction(ACTION_ERROR);
        outgoingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outgoingIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            outgoingIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            outgoingIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(outgoingIntent);
    }
    
    // When the PlaylistManager broadcasts status about the Playlist, it uses
    // the constants just below:
    // Note the convention that all ACTIONS follow the format:
    //    com.example.android.PlaylistManager.action.ACTIONNAME
    // Likewise, all broadcasts follow the format:
    //    com.example.android.PlaylistManager.broadcast.BROADCAST_TYPE

    public static String getActionPrefix()
    {
    	// Shared prefix of the action and broadcast names below; the EXTRA_ names use a shorter
    	// prefix that does not start with this one.
    	return "com.IXVIVAN.Audioplayer_1595040682_f137b640af.PlaylistManager.";
    }
    
    // When using startService to call this IntentService:
    private static final String ACTION_LOAD = "com.IXVIVAN.Audioplayer_1595040682_f137b640af.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.IXVIVAN.Audioplayer_1595040682_f137b640af.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.IXVIVAN.Audioplayer_1595040682_f137b640af.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.IXVIVAN.Audioplayer_1595040682_f137b640af.PlaylistManager.action.CANCEL";

    // When using startService for ACTION_LOAD (the filename also for ACTION_EXPAND and ACTION_SAVE):
    private static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    // Sent with the broadcasts:
    private static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";  // Used by receivers of the broadcasts
    
    // When using startService for ACTION_EXPAND:
    private static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when the expand request also carries a filename other than the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    // Sent with the PLAYLIST_NOT_LOADED and ERROR broadcasts:
    private static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";

    // Broadcasters:
    private static final String ACTION_PLAYLIST_LOADED = "com.IXVIVAN.Audioplayer_1595040682_f137b640af.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent with EXTRA_STATUS when a load ended without a playlist and without cancellation.
     */
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.IXVIVAN.Audioplayer_1595040682_f137b640af.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.IXVIVAN.Audioplayer_1595040682_f137b640af.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.IXVIVAN.Audioplayer_1595040682_f137b640af.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Used for every failure and cancel, with EXTRA_STATUS telling which.
     */
    private static final String ACTION_ERROR = "com.IXVIVAN.Audioplayer_1595040682_f137b640af.PlaylistManager.broadcast.ERROR";

    // Preferences:
    private static final String PREFERENCES_FILENAME = "com.IXVIVAN.Audioplayer_1595040682_f137b640af.PlaylistManager";
    /**
     * The only key written to the preferences file here; it holds a PlaylistStatus name.
     */
    private static final String PREFERENCE_KEY_STATUS = "STATUS";
    
    // Default to 1 day just in case no
    // MAX_AGE_MILLISECS intent extra was passed in with the ACTION_LOAD intent:
    private static final long MAX_AGE_DEFAULT = 86400000;
}
