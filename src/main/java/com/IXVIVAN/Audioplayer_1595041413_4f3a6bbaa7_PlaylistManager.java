/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. Each step updates a volatile status
 * field and copies it into private SharedPreferences, so the static helpers can read progress from
 * any ContextWrapper. The static currentPlaylist links the steps: a successful load or expansion
 * replaces it, expand reads it as its source, and save writes it out. A cancel intent is handled
 * in onStartCommand on the main thread; it sets a flag and marks the active file or expander
 * cancelled, and onHandleIntent checks for this after its synchronous work.
 */
package com.IXVIVAN;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595041413_4f3a6bbaa7_PlaylistManager extends IntentService 
{
    /**
     * Set in onCreate; every result broadcast goes through it, so results are delivered only
     * within this process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread but read in onStartCommand and onDestroy on the main thread,
     * hence volatile; stays UNKNOWN until the first setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Loader or saver of the latest load or save; each loadPlaylist and savePlaylist call replaces
     * it, and other threads may mark it cancelled.
     */
    private volatile Playlist.PlaylistFile playlistFile;
    /**
     * Assigned only when an expansion starts and kept afterwards, so later checks see the most
     * recent expander.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Static, so it outlives a single service instance; replaced after a successful load or
     * expansion, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Set only by a cancel intent; load checks it before broadcasting success, and expand checks
     * it before doing any work.
     */
    private volatile boolean cancelled;


    public Audioplayer_1595041413_4f3a6bbaa7_PlaylistManager() 
    {
        // Name given to the IntentService worker thread.
        super("Audioplayer_1595041413_4f3a6bbaa7_PlaylistManager");
    }

    /**
     * Lets other code supply the playlist that a later expand or save intent will use.
     */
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

        // gets the local broadcast manager used to report results
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override 
    public void onDestroy() 
    {
        // While saving, the file is not marked cancelled, so a save in progress is left to finish
        // even as the service is destroyed.
        if (status != PlaylistStatus.SAVING)
        {
            // if the playlist file is being read or written, cancel it
            if ((playlistFile != null) && (playlistFile.isReading() || playlistFile.isWriting())) 
            {
                playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
            }
        }

        // if the playlist is currently expanding, stop it
        if(playlistExpander != null  && 
             (playlistExpander.isPending() || playlistExpander.isRunning() ))
        {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override 
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect while an earlier intent is still being handled on the worker thread.
        if (null != intent)
        {
            if (ACTION_CANCEL.equals(intent.getAction())) 
            {
                cancelled = true;

                // if playlist is loading, cancel it; a save in progress is left to finish
                if (playlistFile != null && status != PlaylistStatus.SAVING) 
                {
                    playlistFile.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
                }

                // if the playlist is currently expanding, stop it
                if (playlistExpander != null) 
                {
                    playlistExpander.cancel();
                }

                // stop service
                this.stopSelf();
            }
        }

        // The superclass queues every intent, cancel included, for onHandleIntent; a queued cancel
        // is ignored there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override 
    protected void onHandleIntent(Intent intent) 
    {
        if (null != intent)
        {
            final String action = intent.getAction();

            if      (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                // get the playlist file name from the intent
                final String filename = 
                    intent.getStringExtra(EXTRA_FILENAME);

                // get the maximum number of milliseconds between now and the
                // date the playlist was downloaded to determine when to refresh
                // the playlist (24 hours by default)
                final long maxAgeMillisecs =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*1000*60*60);

                // A missing or empty filename fails at once; the error broadcast then has no
                // filename extra, because broadcastError skips a null.
                if ((filename == null) || ("".equals(filename)))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // load the playlist synchronously
                final Playlist playlist = 
                    loadPlaylist(filename, maxAgeMillisecs);

                // Checked after the synchronous load because a cancel arrives from the main thread
                // while the load runs; a cancelled load is reported even if a playlist was read.
                if ((cancelled) || 
                    (playlistFile   != null && playlistFile.isCancelled()) ||
                    (playlistExpander != null && playlistExpander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // if the load succeeded, send a broadcast so the 
                // currently running activity, if it has registered
                // a receiver, knows the load succeeded
                if (playlist != null)
                {
                    final Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT); 
                    // currentPlaylist is replaced only when the load succeeds and was not
                    // cancelled.
                    currentPlaylist = playlist;
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(loadedIntent);
                }
                // if the load failed, send a broadcast with the status
                // so the currently running activity, if it has registered a
                // receiver, knows the load failed
                else
                {
                    final Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the reason set in loadPlaylist, such as STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    loadedIntent.putExtra(EXTRA_STATUS,   status.name());
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(loadedIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Takes one snapshot of the static playlist, so if it is replaced during the
                // expansion this run is not affected.
                final Playlist srcPlaylist = currentPlaylist;
                Playlist dstPlaylist = null;
                String srcPlaylistId = null;

                if (srcPlaylist != null)
                {
                    srcPlaylistId = srcPlaylist.id;
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // get the resource id for the array of item files
                final int filesResId =
                    intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

                // get the resource id for the array of item titles
                final int titlesResId =
                    intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

                // get the resource id for the array of item descriptions
                final int descriptionsResId =
                    intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

                // get the resource id for the array of track types
                final int trackTypesResId =
                    intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                // get the name of the file to save the expanded playlist to
                final String filename =
                    intent.getStringExtra(EXTRA_FILENAME); 

                // get the flag indicating whether the expanded playlist should
                // be saved
                boolean save = false;
                // A null filename also passes this test, so save may be true; savePlaylist then
                // rejects the null name with ERROR_SAVING.
                if (!"".equals(filename))
                {
                    save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                                  false);
                }

                // A cancel that arrived before expansion started skips the work.
                if (cancelled)
                {
                    // The cancel broadcast carries the source playlist id; the null source case
                    // has already returned above.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, srcPlaylist.id);
                    return;
                }
                else if (srcPlaylist != null)
                {
                    // get a handle to the application's resources
                    // (needed to expand the playlist)
                    final Resources res = getResources();

                    // expand the playlist synchronously
                    if (res != null)
                    {
	                    // The expander is stored in the field before expand runs, so a cancel from
	                    // the main thread can reach it mid-expansion.
	                    playlistExpander =
	                        new Playlist.PlaylistExpander(srcPlaylist.id,
	                                             srcPlaylist.name);

	                    // carry the source playlist's details over
	                    playlistExpander.description = srcPlaylist.description;
	                    playlistExpander.imageUrl = srcPlaylist.imageUrl;
	                    playlistExpander.author = srcPlaylist.author;
	                    playlistExpander.link = srcPlaylist.link;

	                    // get the expanded playlist from the downloaded
	                    // playlist
	                    dstPlaylist = 
	                        playlistExpander.expand(
	                                     res.getStringArray(filesResId),
	                                     res.getStringArray(titlesResId),
	                                     res.getStringArray(descriptionsResId),
	                                     res.getStringArray(trackTypesResId))
	                                    .build();
                    }
                }

                // Checked before the null test, so a cancelled expansion is reported as
                // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
                if (playlistExpander != null && playlistExpander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, srcPlaylistId);
                    return;
                }

                // dstPlaylist stays null when getResources returned null or when build produced
                // nothing.
                if (dstPlaylist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, srcPlaylistId);
                    return;
                }

                setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the expanded playlist before the broadcast goes out and before
                // currentPlaylist is replaced.
                AudioService.onPlaylistExpanded(dstPlaylist);

                // if the expansion succeeded, send a broadcast so the 
                // currently running activity, if it has registered
                // a receiver, knows the expansion succeeded
                if (dstPlaylist != null)
                {
                    final Intent expandedIntent = new Intent();
                    expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT); 
                    currentPlaylist = dstPlaylist;
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                            dstPlaylist.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                }

                // Saving comes after the expanded broadcast, and savePlaylist moves the status
                // from EXPANDED to SAVED or ERROR_SAVING.
                if (save)
                {
                    savePlaylist(dstPlaylist, filename);
                }
            }
            else if (ACTION_SAVE.equals(action)) 
            {
                setStatus(PlaylistStatus.SAVING);

                // get the name of the file to save the playlist to
                final String filename = 
                    intent.getStringExtra(EXTRA_FILENAME); 

                // Saves whatever currentPlaylist holds; a null playlist or filename ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) 
            {
                // already handled in onStartCommand()
            }
        }
    }


    /**
     * Returns a playlist only if the file loads without being cancelled or failing and is not too
     * old; otherwise returns null and leaves the reason in status, except on cancel, where status
     * stays LOADING and the caller detects the cancel.
     */
    private Playlist
    loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;

        // Assigned to the field before load starts, so onStartCommand or onDestroy can mark this
        // loader cancelled while it reads.
        playlistFile = new Playlist.PlaylistFile();

	        try
	        {
	        	// The time is taken before loading, so the time spent loading does not count
	        	// toward the playlist's age.
	        	final long currentTimeMillisecs = System.currentTimeMillis();
	            playlistFile.load(this, filename);
	
	            // get the playlist only if the load was neither
	            // cancelled nor failed
	            if (!playlistFile.isCancelled() && !playlistFile.isFailed())
	            {
	                // if maximum age set and playlist has expired, don't fetch
	                final long downloadedMillisecs = playlistFile.timestamp;
	                final long ageMillisecs = currentTimeMillisecs-downloadedMillisecs;
	
	                // Example: with a max age of 86,400,000 ms and a timestamp 90,000,000 ms old,
	                // the age exceeds the limit and the result is STALE; a timestamp in the future
	                // gives a negative age and is also stale.
	                if ( (maxAgeMillisecs > 0) && 
	                     (ageMillisecs < 0 || 
	                    (ageMillisecs > maxAgeMillisecs))) 
	                {
	                    setStatus(PlaylistStatus.STALE);
	                }
	                else
	                {
	                    playlist = playlistFile.getPlaylist(this);

	                    setStatus(PlaylistStatus.FRESH);
	                    // AudioService is told here, before the caller's cancel check, so it can
	                    // receive a playlist whose load is then reported as cancelled.
	                    AudioService.onPlaylistLoaded(playlist);
	                }
	            }
	            else if (playlistFile.isFailed())
	            {
	                setStatus(PlaylistStatus.ERROR_LOADING);
	            }
	        }
	        catch (final FileNotFoundException e)
	        {
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        }
	        catch (final IOException e) 
	        {
	            e.printStackTrace();
	            setStatus(PlaylistStatus.ERROR_LOADING);
	        }

        return playlist;
    }

   

    /**
     * Only a successful save returns early after the SAVED broadcast; invalid input or an
     * IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
		if (
		     (playlist != null) && 
		     (filename != null) && 
		     (!"".equals(filename))
		   )
		{
		    setStatus(PlaylistStatus.SAVING);
		
		    // Replaces the field with a saver; because status is now SAVING, cancel and onDestroy
		    // leave it running.
		    playlistFile = new Playlist.PlaylistFile(playlist);
		
		
		    try
		    {
		        playlistFile.save(this, filename);
		        setStatus(PlaylistStatus.SAVED);
		        broadcastSaved(filename);
		        return;
		    }
		    catch (final IOException ex)
		    {
		        ex.printStackTrace();
		    }
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

    /**
     * Keeps the value both in memory, for the broadcasts, and in preferences, so that readStatus
     * can see it from other components without binding to the service.
     */
    private void setStatus(final PlaylistStatus status)
    {
        this.status = status;
        persistStatus(KEY_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status)
    {
        final SharedPreferences settings = 
            getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        if (settings != null)
        {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit blocks until the write finishes, which is acceptable because setStatus is
                // called only on the worker thread; its boolean result is ignored.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN if no status has ever been stored; PlaylistStatus.valueOf throws if the
     * stored text is not a constant name.
     */
    static PlaylistStatus 
    readStatus(android.content.ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences settings = 
            contextWrapper.getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        if (
            (settings != null) &&
            (settings.contains(KEY_STATUS))
          )
        {
            status = 
                PlaylistStatus.valueOf(
                        settings.getString(
                                   KEY_STATUS,
                                   PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean 
    isExpanding(android.content.ContextWrapper contextWrapper)
    {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * True during a load or an expansion; FRESH, STALE or any finished state returns false.
     */
    static boolean 
    isLoadingOrExpanding(android.content.ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING  ) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * True during a save or an expansion, so the save that follows an expansion keeps this true
     * throughout.
     */
    static boolean
    isSavingOrExpanding(android.content.ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING   ) ||
                (status == PlaylistStatus.EXPANDING));
    }





    /**
     * Private preferences file that holds the persisted status under KEY_STATUS.
     */
    private static final String MY_PREFS_NAME = 
        "com.IXVIVAN.Audioplayer_1595041413_4f3a6bbaa7.PlaylistManager";

    private static final String KEY_STATUS    = "STATUS";

      /**
       * Actions and broadcasts share the getActionPrefix prefix, while extras use fixed keys of
       * their own.
       */
      private   static final String ACTION_LOAD            = getActionPrefix() + "action.LOAD";
      private   static final String ACTION_EXPAND          = getActionPrefix() + "action.EXPAND";
      private   static final String ACTION_SAVE            = getActionPrefix() + "action.SAVE";
      private   static final String ACTION_CANCEL          = getActionPrefix() + "action.CANCEL";

      private   static final String EXTRA_STATUS            = "com.IXVIVAN.PlaylistManager.extra.STATUS";
      private   static final String EXTRA_FILENAME          = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
      private   static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
      private   static final String EXTRA_FILES_RES_ID      = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
      private   static final String EXTRA_TITLES_RES_ID     = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
      private   static final String EXTRA_DESCRIPTIONS_RES_ID = 
                                                            "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
      private   static final String EXTRA_TRACK_TYPES_RES_ID = 
                                                            "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
      private   static final String EXTRA_SAVE_AFTER_EXPANDING = 
                                                            "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
      private   static final String EXTRA_PLAYLIST_ID       = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";


      private   static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
      private   static final String BROADCAST_PLAYLIST_LOADED   = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
      private   static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
      private   static final String BROADCAST_PLAYLIST_SAVED    = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
      private   static final String BROADCAST_ERROR             = getActionPrefix() + "broadcast.ERROR";

    public static String getActionPrefix() 
    {
        return "com.IXVIVAN.Audioplayer_1595041413_4f3a6bbaa7.PlaylistManager.";
    }
    
    /**
     * Creates an intent that loads the given playlist file regardless
     * of its age.
     */
    static Intent createLoadIntent(final Context context, 
                                   final String  playlistUrl) 
    {
        // The explicit component sends the intent to this service; a max age of 0 fails the
        // maxAgeMillisecs > 0 test, which turns off the staleness check.
        final Intent intent = 
            new Intent(ACTION_LOAD, 
                       null, 
                       context, 
                       Audioplayer_1595041413_4f3a6bbaa7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, 
                        playlistUrl);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 
                        0L);
        return intent;
    }

    /**
     * Reports only the filename; the playlist id is not included.
     */
    private void broadcastSaved(final String filename)
    {
        // send a broadcast so the currently running activity, if it
        // has registered a receiver, knows the save succeeded

        final Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT); 
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * EXTRA_STATUS carries whatever status was set just before the call, so receivers can tell a
     * cancel, a missing file or a failure apart.
     */
    private void broadcastError(final String filename,
                                final String playlistId)
    {
        // send a broadcast with the current status so the currently
        // running activity, if it has registered a receiver, knows
        // the operation failed
        final Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_ERROR);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT); 
        savedIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            savedIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            savedIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(savedIntent);
    }
}
