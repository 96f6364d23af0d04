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
public class AudioplayerPlaylistManager extends IntentService {
	
	/**
	 * Static, so one value is shared by every service instance and the activity; set by a
	 * successful load or expand and read by save and expand.
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistFile playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	//playlistStore and playlistExpander objects will be accessed from the main thread
	//  so they need to be declared volatile to make sure, in particular, that cancel requests issued in the main thread
	//  have immediate effect on playlistStore and playlistExpander objects if they are currently being modified in the handler thread
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only on the main thread by a cancel intent and never reset, so once cancelled, every
	 * later intent this instance handles sees it.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
    
    static void setCurrentPlaylist(Playlist pl) {
    	currentPlaylist = pl;
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }
     
    public AudioplayerPlaylistManager() {
        super("Audioplayer_1595044695_4d8f25c436_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A save is never cancelled here, so a playlist being written is allowed to finish; only
        // loads are interrupted.
        if(status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
        	//if an attempt is in progress to load or save a playlist, try to cancel the loader
        	//  For the case where we are saving the playlist, we want to allow the operation to finish
        	//  if at all possible so don't try to cancel a save operation
        	playlistStore.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
        }
    	
        if(playlistExpander != null && (playlistExpander.isStarted() || playlistExpander.isExpanding())) {
        	//if an attempt is in progress to expand the playlist, try to cancel it
        	playlistExpander.cancel();
        }
    	super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
    	// Runs on the main thread, so a cancel takes effect at once rather than waiting behind
    	// queued intents on the handler thread.
    	if(intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
	            
	            if(playlistStore != null && status != PlaylistStatus.SAVING) {
	            	playlistStore.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
	            }
	        	if(playlistExpander != null) {
	        		playlistExpander.cancel();
	        	}
	        	
	        	stopSelf(); //stop the service, since it should not be doing anything now
	        }
    	}
        // Every intent, cancel included, still goes to the superclass so it is queued for
        // onHandleIntent, which ignores the cancel action.
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	if(intent == null) {
    		return;
    	}
        final String action = intent.getAction();
        Playlist newPlaylist = null;
        if (ACTION_LOAD.equals(action)) {
        	setStatus(PlaylistStatus.LOADING);
        	String filename = intent.getStringExtra(EXTRA_FILENAME);
        	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
        	if(filename != null && !"".equals(filename)) {
            newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
            // Three cancel paths are checked because a cancel can come through the flag, the
            // store's state, or the expander, and any one of them means the result is dropped.
            if(cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())
            		) {
            	setStatus(PlaylistStatus.CANCELLED_LOADING);
	   			broadcastError(filename, null);
	   		}
            else {
            	// A null result here means the file was missing, stale, errored or unreadable; the
            	// status saved during loading tells the receiver which.
            	if(newPlaylist == null) {
                	Intent broadcast = new Intent();
	                broadcast.setAction(ACTION_PREFIX + BROADCAST_PLAYLIST_NOT_LOADED);
	                /**
	                 * This is the default category for {@link Intent#startActivity}.
	                 */
	                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                broadcast.putExtra(EXTRA_STATUS, status.name());
	                broadcast.putExtra(EXTRA_FILENAME, filename);
	                broadcastManager.sendBroadcast(broadcast);
            	}
            	else {
            		if (newPlaylist != null) {
                    	Intent broadcast = new Intent();
    	                broadcast.setAction(ACTION_PREFIX + BROADCAST_PLAYLIST_LOADED);
    	                /**
    	                 * This is the default category for {@link Intent#startActivity}.
    	                 */
    	                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	                //set the currently selected playlist
    	                currentPlaylist = newPlaylist;
    	                broadcast.putExtra(EXTRA_FILENAME, filename);
    	                broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
    	                broadcastManager.sendBroadcast(broadcast);
                    }
            	}
            }
        	}
        	else {
        		setStatus(PlaylistStatus.ERROR_LOADING);
        		broadcastError(filename, null);
        	}
        }
        else if(ACTION_EXPAND.equals(action)) {
        	setStatus(PlaylistStatus.EXPANDING);
        	// Copied into a local so a concurrent setCurrentPlaylist cannot change the playlist
        	// partway through expanding.
        	Playlist unexpandedPlaylist = currentPlaylist;
        	if(unexpandedPlaylist != null) {
        		String unexpandedPlaylistId = unexpandedPlaylist.id;
                
                newPlaylist = null;
               // A missing extra yields 0, which getStringArray rejects with an exception, so
               // callers must supply all four array IDs.
               int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               String saveAsFilename = intent.getStringExtra(EXTRA_FILENAME);
               // A null filename passes this test, but savePlaylist then rejects it and reports
               // ERROR_SAVING after a successful expand.
               boolean saveAfterExpanding = !("".equals(saveAsFilename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

               if(cancelled) {
            	   setStatus(PlaylistStatus.CANCELLED_EXPANDING);
       	   			broadcastError(null, unexpandedPlaylist.id);
       	   			return;
               }
               else { 
	               Resources resources = getResources();
	               if(resources != null) {
	            	   playlistExpander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.name);
		               	String[] files = resources.getStringArray(filesResId);
		               	String[] titles = resources.getStringArray(titlesResId);
		               	String[] descriptions = resources.getStringArray(descriptionsResId);
		               	String[] types = resources.getStringArray(typesResId);
		               	playlistExpander.title = unexpandedPlaylist.title;
		               	playlistExpander.description = unexpandedPlaylist.description;
		               	playlistExpander.thumbnailUrl = unexpandedPlaylist.thumbnailUrl;
		               	playlistExpander.owner = unexpandedPlaylist.owner;
		               	newPlaylist = playlistExpander.expand(files, titles, descriptions, types).getPlaylist();
					}
               }
               // Cancellation is checked before the result, so an expander cancelled mid-run
               // reports CANCELLED_EXPANDING even if it produced a playlist.
               if(playlistExpander != null && playlistExpander.isCancelled()) {
            	   setStatus(PlaylistStatus.CANCELLED_EXPANDING);
       	   			broadcastError(null, unexpandedPlaylistId);
               }
               else if (newPlaylist != null) {
            	  setStatus(PlaylistStatus.EXPANDED);
            	  AudioService.onPlaylistExpanded(newPlaylist);
                  	Intent broadcast = new Intent();
	                broadcast.setAction(ACTION_PREFIX + BROADCAST_PLAYLIST_EXPANDED);
	                /**
	                 * This is the default category for {@link Intent#startActivity}.
	                 */
	                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                //set the currently selected playlist to the newly expanded playlist
	                currentPlaylist = newPlaylist;
	                broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
	                broadcastManager.sendBroadcast(broadcast);                	  
            	  // The save runs after EXPANDED is broadcast, so listeners see the expanded
            	  // playlist before SAVING and SAVED.
            	  if(saveAfterExpanding) {
            		  savePlaylist(newPlaylist, saveAsFilename);
            	  }
               }
               else {
            	   setStatus(PlaylistStatus.ERROR_EXPANDING);
      	   			broadcastError(null, unexpandedPlaylistId);
               }
        	}
        	else {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
   	   			broadcastError(null, null);
        	}
        }
        else if(ACTION_SAVE.equals(action)) {
        	setStatus(PlaylistStatus.SAVING);
        	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
        else if(ACTION_CANCEL.equals(action)) {
        	//cancel requests are handled in onStartCommand
        }
    }
    
    /**
     * Handle action Load (synchronous) in the provided background thread with the provided
     * parameters.
     * Run from a background thread (or, in the case of the method onHandleIntent, 
     *   since it is already being invoked from a background thread, there is no need 
     *   to explicitly call it in a background thread). This method may take awhile
     *   so it should not be called from the main thread
     * Attempts to load a previously saved playlist into the audio player.
     * <p/>
     * If the saved playlist is older than maxAgeMillisecs (and maxAgeMillisecs is positive),
     * it is reported as stale and not used.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    	playlistStore = new Playlist.PlaylistFile();
    	Playlist newPlaylist = null;
    	if(playlistStore != null) {
	    	try {
    			// The time is taken before the load so that the read itself is not counted in the
    			// playlist's age.
    			long currentTimeMillis = System.currentTimeMillis();
    			playlistStore.load(this, filename);
    			if(!playlistStore.isCancelled() && !playlistStore.isError()) { //make sure loader has not been cancelled and that it doesn't have an error state
    				long deltaMillisecs = currentTimeMillis - playlistStore.timestampMillis;
    				// With maxAgeMillisecs at 0 or below, any age is accepted. Otherwise a
    				// timestamp in the future, giving a negative delta, counts as stale. For
    				// example, with the default of 86400000 ms, a file saved 25 hours ago is
    				// stale.
    				if(maxAgeMillisecs <= 0 || deltaMillisecs >= 0 && deltaMillisecs <= maxAgeMillisecs) {
    					newPlaylist = playlistStore.toPlaylist(this);
    					setStatus(PlaylistStatus.FRESH);
    					AudioService.onPlaylistLoaded(newPlaylist);
    				}
    				else {
    					setStatus(PlaylistStatus.STALE);
    				}
    			}
    			else if(playlistStore.isError()) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
	    	}
	    	catch (FileNotFoundException e) {
	    		setStatus(PlaylistStatus.NOT_FOUND);
	    	} 
	    	catch (IOException e) {
				// A missing file is reported as NOT_FOUND, separately from other read errors.
				e.printStackTrace();
	    		setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	return newPlaylist;
    }
    
    /**
     * Save a playlist to local storage so it can be quickly reloaded later. This method may take awhile, 
     *   and should not be called from the main thread
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	// A null or empty playlist or filename skips the save and falls through to ERROR_SAVING.
    	if(playlist != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistFile(playlist);
			try {
				playlistStore.save(this, filename);
	    		setStatus(PlaylistStatus.SAVED);
   	   			broadcastSaved(filename);
 				// Returning here keeps the error broadcast below for the failure paths only.
 				return;
			}
			catch (IOException e1) {
	    		e1.printStackTrace(); //log the exception, then fall through to report the error
			}
    	}
		setStatus(PlaylistStatus.ERROR_SAVING);
	    broadcastError(filename, null);

    }

    /**
     * The status is both held in memory and written to preferences, so other components can read
     * it through readStatus without binding to the service.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	
    	persistStatus(KEY_STATUS, status);
    }
 
    /**
     * Persist a key/value pair using SharedPreferences
     * 
     */
    private void persistStatus(String key, PlaylistStatus status) {
    	SharedPreferences preferences = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if(preferences != null) {
	    	SharedPreferences.Editor editor = preferences.edit();
	    	if(editor != null) {
	        	editor.putString(key, String.valueOf(status.name()));
	        	// commit is synchronous, so the status is on disk before the next step runs on
	        	// this worker thread.
	        	editor.commit();
	    	}
		}
    }

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		if(preferences != null) {
			if(preferences.contains(KEY_STATUS)) {
				// valueOf throws if the stored name no longer matches a PlaylistStatus constant.
				status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

    	return status;
    }
    
	static boolean isExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.EXPANDING;
    }
    
    
	static boolean isLoading(ContextWrapper contextWrapper) {
    	PlaylistStatus status = readStatus(contextWrapper);
    	// EXPANDING counts as loading as well as expanding.
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
	
	
    
    private static final String PREFS_FILENAME = "com.IXVIVAN.Audioplayer_1595044695_4d8f25c436.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    
	/**
	 * Specifies prefix for Intent actions.
	 */
    private static final String ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595044695_4d8f25c436.PlaylistManager.";
    
	/**
	 * Specifies prefix for Intent extras.
	 */
    private static final String EXTRA_PREFIX = "com.IXVIVAN.PlaylistManager.";
    
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    
    private static final String BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "broadcast.ERROR";
    
    /**
     * The default maximum age of a saved playlist before it is considered stale.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L; //1 day in milliseconds
    

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    private void broadcastSaved(String filename) {
    	Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PREFIX + BROADCAST_PLAYLIST_SAVED);
        /**
         * This is the default category for {@link Intent#startActivity}.
         */
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }
    
    private void broadcastError(String filename, String id) {
    	Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PREFIX + BROADCAST_ERROR);
        /**
         * This is the default category for {@link Intent#startActivity}.
         */
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Broadcasts the status field as it stands, so setStatus must be called before this
        // method.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
	        broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if(id != null) {
	        broadcast.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(broadcast);
    }
    
	static Intent createLoadIntent(Context appContext, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, appContext, AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        //a max age of 0 accepts the saved playlist regardless of its age
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); 
		return intent;
	}

}
