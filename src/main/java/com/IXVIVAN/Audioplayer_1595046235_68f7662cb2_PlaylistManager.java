/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each outcome goes out as a local broadcast, and the latest status is kept both in a volatile
 * field and in private shared preferences, so other components can poll it through the static
 * helpers. A loaded or expanded playlist is published through the static currentPlaylist. An
 * EXPAND request then takes that playlist as its input, and a SAVE request writes it out.
 * Cancellation arrives through onStartCommand on the main thread and marks the running loader or
 * expander, whose state the worker checks after each step.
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

//Defines an intent service that loads, expands and saves playlists
public class Audioplayer_1595046235_68f7662cb2_PlaylistManager extends IntentService
{
    /**
     * Set only when a load or expansion finishes uncancelled with a non-null playlist, or through
     * setCurrentPlaylist; EXPAND and SAVE both work on it, so they depend on one of those having
     * happened first.
     */
    private static Playlist currentPlaylist; //shared playlist, available statically
    private LocalBroadcastManager broadcaster;
    /**
     * These fields are volatile because the main thread reads them in onStartCommand and onDestroy
     * while the worker thread writes them in onHandleIntent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * One field holds the loader for both loading and saving; the status value is what tells the
     * two uses apart when cancelling.
     */
    private volatile Playlist.PlaylistFile loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelRequested;

    static void setCurrentPlaylist(Playlist newPlaylist) { currentPlaylist = newPlaylist; }
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    //constructor
    public Audioplayer_1595046235_68f7662cb2_PlaylistManager() { super("Audioplayer_1595046235_68f7662cb2_PlaylistManager"); }

    @Override
    public void onCreate()
    {
        super.onCreate();

        //use compatibility library class for "local" broadcasting (ie, within app only)
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels whatever is still running when the service stops, including after stopSelf from a
     * CANCEL request; a save in progress is skipped by the SAVING check, while a pending or
     * running expansion is cancelled.
     */
    @Override
    public void onDestroy()
    {
        //request any currently-running load or expansion to stop
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
            loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager.action.CANCEL".equals(action)) //simple check for a Cancel command is cleaner performed here rather than in onHandleIntent(),
            { //because a running download may block processing of the cancel request until the download finally finishes 
                // Once set, this flag stays true for the rest of this service instance, so any
                // LOAD or EXPAND it still handles reports cancellation.
                cancelRequested = true;
                // A loader that is writing a file is left alone, so a cancel never interrupts a
                // save.
                if (loader != null && status != PlaylistStatus.SAVING)
                    loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // Stopping the service also triggers onDestroy, which repeats the cancellation
                // checks.
                stopSelf();
            }
        }

        // The CANCEL intent is still handed to super, so it is queued and reaches onHandleIntent,
        // which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    //processes intent service requests
    protected void onHandleIntent(Intent intent)
    {       
        if (intent != null)
        {
            final String action = intent.getAction();

            //process action to load a file, given its filename as a parameter
            if ("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager.action.LOAD".equals(action))
            {
                this.setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, which is 24 hours, when the extra is absent;
                // createLoadIntent always sends 0, which turns the age check off.
                final long maxAgeMilliSecs = intent.getLongExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); 

                Playlist playlist = null;

                // A null or empty name fails at once with ERROR_LOADING; broadcastError adds the
                // filename extra only when it is non-null, so an empty name is still sent.
                if (filename == null || "".equals(filename))
                {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
                else
                {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // The load counts as cancelled if a CANCEL arrived, if the loader ended
                    // cancelled, or if an expander left from an earlier EXPAND was cancelled; any
                    // of these gives CANCELLED_LOADING and drops the playlist even if one was
                    // read.
                    if (!cancelRequested && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
                    {
                        if (playlist != null)
                        {
                            //broadcast a local message indicating that the playlist has been loaded
                            final Intent messageIntent = new Intent();
                            messageIntent.setAction("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist; //share the loaded playlist
                            messageIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                            messageIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcaster.sendBroadcast(messageIntent);
                        }
                        else
                        {
                            //notify the app that no playlist could be loaded
                            final Intent messageIntent = new Intent();
                            messageIntent.setAction("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status was set inside loadPlaylist (STALE, NOT_FOUND or
                            // ERROR_LOADING), so receivers can tell why nothing loaded.
                            messageIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", status.name());
                            messageIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
                            broadcaster.sendBroadcast(messageIntent);
                        }
                    }
                    else
                    {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                }
            }
            else if ("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager.action.EXPAND".equals(action))
            {
                this.setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on whatever playlist was last published; without one the request
                // fails with ERROR_EXPANDING and an error broadcast carrying neither filename nor
                // id.
                Playlist unexpandedPlaylist = currentPlaylist;
                Playlist playlist = null;

                if (unexpandedPlaylist != null)
                {
                    String playlistId = unexpandedPlaylist.id;

                    final int defTypesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID", 0), defTitlesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID", 0),
                        defDescriptionsResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0), defTrackTypesResId = intent.getIntExtra("com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                    // Saving needs a non-empty filename and the flag; a null filename with the
                    // flag set still gives true, and savePlaylist then reports ERROR_SAVING.
                    final boolean save = !"".equals(filename) && intent.getBooleanExtra("com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Checked before any work, so a CANCEL that arrived while this request waited
                    // in the queue ends it with CANCELLED_EXPANDING.
                    if (cancelRequested)
                    {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, unexpandedPlaylist.id);
                        return;
                    }                
                    else
                    {
                        Resources r = this.getResources();

                        if (r != null)
                        {
                            // The expander is stored in the field before it runs, so
                            // onStartCommand and onDestroy can cancel it mid-expansion.
                            expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);

                            String[] fileType = r.getStringArray(defTypesResId), fileTitle = r.getStringArray(defTitlesResId), fileDescription = r.getStringArray(defDescriptionsResId), trackType = r.getStringArray(defTrackTypesResId);

                            //copy optional fields from the unexpanded playlist into the expander
                            expander.description = unexpandedPlaylist.description;
                            expander.language = unexpandedPlaylist.language;
                            expander.genre = unexpandedPlaylist.genre;
                            expander.imageUrl = unexpandedPlaylist.imageUrl;

                            playlist = expander.expand(fileType, fileTitle, fileDescription, trackType).toPlaylist();
                        }
                    }

                    // If resources were unavailable, playlist stays null and the result is
                    // ERROR_EXPANDING unless an earlier expander was cancelled; a cancelled
                    // expander gives CANCELLED_EXPANDING whatever expand returned.
                    if (expander == null || !expander.isCancelled())
                    {
                        if (playlist != null)
                        {
                            this.setStatus(PlaylistStatus.EXPANDED);

                            // The service is notified with the expanded playlist, before
                            // currentPlaylist is swapped below.
                            AudioService.onPlaylistExpanded(playlist);

                            final Intent messageIntent = new Intent();
                            messageIntent.setAction("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist; //replace the unexpanded playlist with the expanded version
                            messageIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcaster.sendBroadcast(messageIntent);

                            // Saving happens after the EXPANDED broadcast, so receivers see
                            // EXPANDED first and then either SAVED or an error broadcast with
                            // ERROR_SAVING.
                            if (save)
                                savePlaylist(playlist, filename);
                        }
                        else
                        {
                            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                            this.broadcastError(null, playlistId);
                        }
                    }
                    else
                    {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else
                {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if ("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager.action.SAVE".equals(action))
            {
                // savePlaylist sets SAVING again, and a null current playlist or a null or empty
                // filename ends in ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager.action.CANCEL".equals(action))
            {
                //Do nothing here. The Cancel command is handled in onStartCommand().
            }
        }

        return;
    }

    //loads a playlist from the given file, unless the file is older than the given maxAgeMilliSecs
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
        Playlist playlist = null;

        // A new loader is made for each load and stored before load runs, so a cancel from the
        // main thread can mark it CANCELLED while it works.
        this.loader = new Playlist.PlaylistFile();
        try
        {
            // The time is taken before loading, so a slow load does not add to the computed age.
            long now = System.currentTimeMillis();
            this.loader.load(this, filename);
            // When the loader was cancelled without failing, no status is set here, so status
            // stays LOADING and the caller's cancellation check decides the outcome.
            if (!this.loader.isCancelled() && !this.loader.hasFailed())
            {
                long age = now - this.loader.timestamp;	
                // With the default limit of 86400000, a file stamped 90000000 ms ago is STALE and
                // one stamped 3600000 ms ago is FRESH; a future timestamp gives a negative age and
                // is also STALE unless the limit is 0 or below.
                if (maxAgeMilliSecs <= 0 || age >= 0 && age <= maxAgeMilliSecs) //a non-positive max age disables the staleness check
                {
                    playlist = this.loader.toPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // This notification happens here, before the caller runs its cancellation
                    // check and sends the broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                }
                else
                {
                    this.setStatus(PlaylistStatus.STALE);
                }

            }
            else if (this.loader.hasFailed())
            {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException ex) { this.setStatus(PlaylistStatus.NOT_FOUND); }
        catch (IOException ex) { ex.printStackTrace(); this.setStatus(PlaylistStatus.ERROR_LOADING); }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, or a null or empty filename, skips the write and goes straight to the
        // error report below.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            // SAVING is set before the loader is replaced, so onStartCommand and onDestroy, which
            // check the status, leave this loader running.
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistFile(playlist);
            try
            {
                this.loader.save(this, filename);

                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(filename);

                // The return keeps success from falling through to the error report; an
                // IOException falls through to it instead.
                return;
            }
            catch (IOException ex) { ex.printStackTrace(); }
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * Each change updates the field and is also persisted, so the static getStatus callers see it
     * too.
     */
    private void setStatus(PlaylistStatus newStatus) { this.status = newStatus; this.putStatus("STATUS", newStatus); }

    private void putStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs = this.getSharedPreferences("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously, so the stored status is updated before the
                // broadcast that follows is sent.
                editor.commit();
            }
        }
    }

    /**
     * Can be called with any context, not only the service; returns UNKNOWN until a status has
     * been stored, and otherwise the last name written by setStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) //reads the last stored status of the load/expand/save operations
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = wrapper.getSharedPreferences("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager", MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains("STATUS"))
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }
    /**
     * These read the persisted status, so they reflect the last stored operation even after the
     * service has stopped; a finished load leaves FRESH, for example, which makes
     * isLoadingOrExpanding false.
     */
    static boolean isExpanding(ContextWrapper wrapper) { return getStatus(wrapper) == PlaylistStatus.EXPANDING; }
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) { PlaylistStatus status = getStatus(wrapper); return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; }
    static boolean isSavingOrExpanding(ContextWrapper wrapper) { PlaylistStatus status = getStatus(wrapper); return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; }

    //helper methods

    public static String getActionPrefix() //prefix of the action and broadcast strings
    {
        return "com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager.";
    }

    static Intent createLoadIntent(Context context, String filename)
    {
        Intent loadIntent = new Intent("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager.action.LOAD", null, context, Audioplayer_1595046235_68f7662cb2_PlaylistManager.class);
        loadIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 disables the staleness check in loadPlaylist, so loads started with this
        // intent accept a file of any age.
        loadIntent.putExtra("com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return loadIntent;
    }

    private void broadcastSaved(String filename)
    {
        final Intent intent = new Intent();
        intent.setAction("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        this.broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction("com.IXVIVAN.Audioplayer_1595046235_68f7662cb2.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status tells receivers which operation failed and how, for example
        // ERROR_SAVING or CANCELLED_EXPANDING.
        intent.putExtra("com.IXVIVAN.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null)
            intent.putExtra("com.IXVIVAN.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        this.broadcaster.sendBroadcast(intent);
    }
}
