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
public class Audioplayer_1595045677_a4dab91036_PlaylistManager extends IntentService
{

    /**
     * The prefix for all local intent or broadcast action names.
     */
    private static final String ACTION_PREFIX =
            "com.IXVIVAN.Audioplayer_1595045677_a4dab91036.PlaylistManager.";

    /**
     * The name of the shared preferences that hold the service status.
     */
    private static final String PREFERENCES_NAME =
            "com.IXVIVAN.Audioplayer_1595045677_a4dab91036.PlaylistManager";

    /**
     * The action when loading a playlist file.
     */
    private static final String ACTION_LOAD_PLAYLIST =
            "com.IXVIVAN.Audioplayer_1595045677_a4dab91036.PlaylistManager.action.LOAD";

    /**
     * The action when expanding a newly loaded playlist file, or when expanding a
     * previously loaded playlist that has been modified, e.g. sorted, permuted, etc.
     */
    private static final String ACTION_EXPAND_PLAYLIST =
            "com.IXVIVAN.Audioplayer_1595045677_a4dab91036.PlaylistManager.action.EXPAND";

    /**
     * The action when saving a playlist to a disk file.
     */
    private static final String ACTION_SAVE_PLAYLIST =
            "com.IXVIVAN.Audioplayer_1595045677_a4dab91036.PlaylistManager.action.SAVE";

    /**
     * Cancel loading or expanding a playlist.
     * */
    private static final String ACTION_CANCEL =
            "com.IXVIVAN.Audioplayer_1595045677_a4dab91036.PlaylistManager.action.CANCEL";

    /**
     * Broadcast action when a playlist file has been successfully loaded.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.IXVIVAN.Audioplayer_1595045677_a4dab91036.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast action when a playlist file has failed to be loaded successfully.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.IXVIVAN.Audioplayer_1595045677_a4dab91036.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast action when a playlist has been successfully expanded.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.IXVIVAN.Audioplayer_1595045677_a4dab91036.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast action when a playlist has been successfully written to disk.
     */
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.IXVIVAN.Audioplayer_1595045677_a4dab91036.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast action when an error occurred attempting to either: load a playlist
     * file, expand a playlist (either new or modified), or save a playlist file.
     */
    private static final String BROADCAST_ERROR =
            "com.IXVIVAN.Audioplayer_1595045677_a4dab91036.PlaylistManager.broadcast.ERROR";

    /**
     * The filename parameter passed into service for the following intents:
     * ACTION_LOAD_PLAYLIST
     * ACTION_EXPAND_PLAYLIST
     * ACTION_SAVE_PLAYLIST
     * BROADCAST_PLAYLIST_LOADED
     * BROADCAST_PLAYLIST_NOT_LOADED
     * BROADCAST_PLAYLIST_SAVED
     * BROADCAST_ERROR
     */
    private static final String EXTRA_FILENAME =
            "com.IXVIVAN.PlaylistManager.extra.FILENAME";

    /**
     * The playlist id passed out of service:
     * BROADCAST_PLAYLIST_LOADED
     * BROADCAST_PLAYLIST_EXPANDED
     * BROADCAST_ERROR
     * */
    private static final String EXTRA_PLAYLIST_ID =
            "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * The {@link PlaylistStatus} -- a string -- passed out of service:
     * BROADCAST_PLAYLIST_NOT_LOADED
     * BROADCAST_ERROR
     */
    private static final String EXTRA_STATUS =
            "com.IXVIVAN.PlaylistManager.extra.STATUS";

    /**
     * A resource id for a string array that lists the raw data files that
     * are used to create each {@link AudioItem}.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";

    /**
     * A resource id for a string array that lists the titles that
     * are used to create each {@link AudioItem}.
     */
    private static final String EXTRA_TITLES_RES_ID =
            "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * A resource id for a string array that lists the descriptions that
     * are used to create each {@link AudioItem}.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * A resource id for a string array that lists the types
     * for each individual {@link AudioItem}.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Whether the caller wants the newly expanded playlist saved to disk.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The maximum age, in milliseconds, of a playlist file that may be
     * loaded; zero or less accepts a file of any age.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * The currently loaded, expanded playlist in this serice.
     * */
    private static Playlist currentPlaylist = null;

    /**
     * The {@link Playlist.PlaylistFile} that does the loading.
     * */
    private volatile Playlist.PlaylistFile fileTask = null;

    /**
     * The {@link Playlist.PlaylistExpander} that does the expanding.
     * */
    private volatile Playlist.PlaylistExpander expandTask = null;

    /**
     * The current status of the PlaylistService.
     * */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Indicator if the service should stop any
     * currently running playlist task abnormally.
     * */
    private volatile boolean cancelled = false;

    /**
     * The lone instance of the {@link LocalBroadcastManager}.
     * */
    private LocalBroadcastManager broadcaster = null;

    /**
     * No args constructor.
     */
    public Audioplayer_1595045677_a4dab91036_PlaylistManager()
    {
        // The name passed to IntentService names its single worker thread; intents are handled
        // there one at a time, in arrival order.
        super("Audioplayer_1595045677_a4dab91036_PlaylistManager");
    }

    /**
     * Set the {@link #currentPlaylist},
     * usually from another thread -- not
     * the playlist service worker thread.
     * */
    static void setCurrentPlaylist(Playlist playlist)
    {
        // The field is static and not volatile, so a write here is not guaranteed to be seen by
        // the worker thread until some later synchronisation.
        currentPlaylist = playlist;
    }

    /**
     * @return The currently loaded, expanded playlist.
     * */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish so the file on disk is not abandoned half written;
        // only loads and expansions are cancelled.
        if (status != PlaylistStatus.SAVING)
            if (fileTask != null)
                if (fileTask.isRunning() || fileTask.isPending())
                    fileTask.state = Playlist.PlaylistFile.LoaderState.CANCELLED;

        if (expandTask != null)
            if (expandTask.isRunning() || expandTask.isPending())
                expandTask.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent arrives when the system restarts the service; it is still handed to the
        // superclass, which queues it for onHandleIntent.
        String action = (intent != null) ? intent.getAction() : null;

        if (intent != null)
        {
            // Cancel is handled here, on the main thread, because onHandleIntent would only see it
            // after the running task had already finished.
            if (ACTION_CANCEL.equals(action))
            {
                // The flag is never reset, so every later load or expand in this service instance
                // reports as cancelled until the service is destroyed.
                cancelled = true;

                if (fileTask != null && status != PlaylistStatus.SAVING)
                    fileTask.state = Playlist.PlaylistFile.LoaderState.CANCELLED;

                if (expandTask != null)
                    expandTask.cancel();

                // Stopping the service calls onDestroy, which cancels the tasks again; the cancel
                // intent is still queued to onHandleIntent, where it does nothing.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent
    (Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD_PLAYLIST.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.
                        getStringExtra(EXTRA_FILENAME);

                /** Default maximum age: one day. */
                final long maxAgeMillisecs = intent.
                    getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                // An empty or missing filename fails before any file task is created, so the error
                // broadcast carries no playlist id.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                /** Load the playlist, etc. */
                Playlist newPlaylist = loadPlaylist(filename,
                        maxAgeMillisecs);

                // Cancellation is checked after loading because a cancel may arrive while the read
                // blocks; a cancelled load is reported as an error even if a playlist was read.
                if (!cancelled && (fileTask == null || !fileTask.isCancelled())
                        && (expandTask == null || !expandTask.isCancelled()))
                {
                    if (newPlaylist != null)
                    {
                        /** Broadcast that we loaded a playlist. */
                        Intent newIntent = new Intent();
                        newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The static playlist is replaced before the broadcast so receivers
                        // that call getCurrentPlaylist see the new one.
                        currentPlaylist = newPlaylist;

                        /** Extra information: the playlist. */
                        newIntent.putExtra(EXTRA_FILENAME, filename);
                        newIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

                        broadcaster.sendBroadcast(newIntent);
                    }
                    else
                    {
                        // A null playlist here means the file was missing, stale or unreadable;
                        // the status already set by loadPlaylist says which.
                        Intent newIntent = new Intent();
                        newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        /** Extra information: filename, error status. */
                        newIntent.putExtra(EXTRA_STATUS, status.name());
                        newIntent.putExtra(EXTRA_FILENAME, filename);

                        broadcaster.sendBroadcast(newIntent);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND_PLAYLIST.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                /** The expanded playlist. */
                Playlist newPlaylist = null;

                /** This is the playlist to expand. */
                Playlist oldPlaylist = currentPlaylist;

                // Expanding needs a loaded playlist; without one there is nothing to carry the id,
                // owner or ordering from.
                if (oldPlaylist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // The id is taken now so error broadcasts after the expansion still name the
                // playlist that was being expanded.
                String oldPlaylistId = oldPlaylist.id;

                // The resource ids default to 0, which is not a valid resource id, so
                // getStringArray will throw Resources.NotFoundException if an extra is missing.
                final int filesResourceId = intent
                        .getIntExtra(EXTRA_FILES_RES_ID, 0);

                final int titlesResourceId = intent
                        .getIntExtra(EXTRA_TITLES_RES_ID, 0);

                final int descriptionsResourceId = intent
                        .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

                final int trackTypesResourceId = intent
                        .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                final String filename = intent.
                        getStringExtra(EXTRA_FILENAME);

                // A null filename still yields true here if the extra asks for saving;
                // savePlaylist then rejects it and broadcasts ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false);

                /** Expand the playlist. */
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                    return;
                }
                else if (oldPlaylist != null)
                {
                    Resources resources = getResources();

                    if (resources != null)
                    {
                        /** Create the expander for the playlist. */
                        expandTask = new Playlist.PlaylistExpander
                                (oldPlaylist.id, oldPlaylist.owner);

                        if (expandTask != null)
                        {
                            String[] newItemFiles =
                                    resources.getStringArray(filesResourceId);

                            String[] newItemTitles =
                                    resources.getStringArray(titlesResourceId);

                            String[] newItemDescriptions =
                                    resources.getStringArray(descriptionsResourceId);

                            String[] newItemTrackTypes =
                                    resources.getStringArray(trackTypesResourceId);

                            // Sort mode, direction, order and position are copied so the expanded
                            // playlist keeps the listener's place and ordering.
                            expandTask.sortMode = oldPlaylist.sortMode;
                            expandTask.reversed = oldPlaylist.reversed;
                            expandTask.order    = oldPlaylist.order;
                            expandTask.position = oldPlaylist.position;

                            newPlaylist = expandTask.expand(newItemFiles, newItemTitles,
                                    newItemDescriptions, newItemTrackTypes).build();
                        }
                    }
                }

                // expandTask may still hold a cancelled expander from an earlier intent, since it
                // is never cleared after use.
                if (expandTask != null && expandTask.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                    return;
                }
                else if (newPlaylist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told about the expanded playlist, before currentPlaylist is
                    // replaced with it.
                    AudioService.playlistExpanded(newPlaylist);

                    /** Broadcast that we expanded a playlist. */
                    Intent newIntent = new Intent();
                    newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    newIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    currentPlaylist = newPlaylist;

                    newIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

                    broadcaster.sendBroadcast(newIntent);

                    if (saveAfterExpanding)
                        savePlaylist(newPlaylist, filename);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                }
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.
                        getStringExtra(EXTRA_FILENAME);

                // Saving uses whatever playlist is current when this intent is reached, not when
                // it was sent.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                /** Cancelling is handled in onStartCommand. */
            }
        }
    }

    /**
     * Load a playlist file, using a {@link Playlist.PlaylistFile}.
     */
    private Playlist loadPlaylist
    (String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        fileTask = new Playlist.PlaylistFile();

        try
        {
            // The time is taken before the read so a slow read does not make the file look
            // older than it was when the load began.
            long now = System.currentTimeMillis();
            fileTask.read(this, filename);

            if (!fileTask.isCancelled() && !fileTask.hasFailed())
            {
                /** Get age (in milliseconds) of the playlist, and see if we can use. */
                long difference = now - fileTask.timestamp;

                // Zero or less accepts any age. A negative difference, a timestamp in the
                // future, is rejected as stale. Example: with a limit of 86400000 and a file
                // 90000000 ms old, the status becomes STALE.
                if ((maxAgeMillisecs <= 0) ||
                        (difference >= 0L &&
                                difference <= maxAgeMillisecs))
                {
                    playlist = fileTask.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    AudioService.playlistLoaded(playlist);
                }
                else
                {
                    setStatus(PlaylistStatus.STALE);
                }
            }
            else if (fileTask.hasFailed())
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException fnf)
        {
            // FileNotFoundException is caught before IOException because it is a subclass; a
            // missing file is reported as NOT_FOUND instead of a read error.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Save the (expanded and optional sorted/permuted) playlist to disk.
     */
    private void savePlaylist(Playlist newPlaylist, String filename)
    {
        if (newPlaylist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Reusing fileTask means a cancel during saving would mark this writer; onDestroy skips it
        // only while the status is SAVING.
        fileTask = new Playlist.PlaylistFile(newPlaylist);

        try
        {
            fileTask.write(this, filename);
            setStatus(PlaylistStatus.SAVED);

            broadcastSaved(filename);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /** Store the status. */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;

        // The status is also persisted so other components can read it through getStatus without a
        // reference to this service.
        storeStatus("STATUS", newStatus);
    }

    /**
     * Store a property about the state of the playlist
     * service in the {@link android.content.SharedPreferences}.
     */
    private void storeStatus(String key, PlaylistStatus status)
    {
        final SharedPreferences preferences = getSharedPreferences
                (PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (preferences != null)
        {
            final SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously, which is acceptable here because this runs on the
                // worker thread, except when called from the main thread.
                editor.commit();
            }
        }
    }

    /**
     * Get the last, or current, or default status of the service.
     * */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus foundStatus = PlaylistStatus.UNKNOWN;

        final SharedPreferences preferences = contextWrapper
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (preferences != null)
        {
            if (preferences.contains("STATUS"))
            {
                // valueOf throws IllegalArgumentException if the stored name no longer matches a
                // PlaylistStatus constant.
                foundStatus = Enum.valueOf(PlaylistStatus.class,
                        preferences.getString("STATUS",
                                PlaylistStatus.UNKNOWN.name()));
            }
        }

        return foundStatus;
    }

    /**
     * Is this service currently expanding a playlist?
     * @return {@code true} if this service is expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        // This reads the last stored status, which stays EXPANDING if the process dies
        // mid-expansion.
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Is this service currently LOADING or EXPANDING a playlist?
     * @return {@code true} if this service is loading or expanding a playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Is this service currently SAVING or EXPANDING a playlist?
     * @return {@code true} if this service is saving or expanding a playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);

        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /** The prefix for all local intent or broadcast action names. */
    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * Create an intent that asks this service to load a playlist file
     * of any age.
     *
     * @return An {@link android.content.Intent} that can be sent to this {@link IntentService}.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null,
                context, Audioplayer_1595045677_a4dab91036_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 disables the age check, so any playlist file is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Broadcast an intent that the playlist was saved to disk, and so that
     * any local listeners know of this event.
     */
    private void broadcastSaved(String filename)
    {
        Intent newIntent = new Intent();
        newIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);

        /** Extra information: filename. */
        newIntent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(newIntent);
    }

    /**
     * Broadcast an intent that loading, expanding or saving
     * a playlist failed or was cancelled.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent newIntent = new Intent();
        newIntent.setAction(BROADCAST_ERROR);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);

        /** Extra information: filename, error status. */
        newIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            newIntent.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            newIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcaster.sendBroadcast(newIntent);
    }
}
