/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome through local broadcasts that carry the filename, the playlist id or the
 * status. The static currentPlaylist is the shared state: a successful load or expansion replaces
 * it, and save and expand read it, so an expansion with none set ends in ERROR_EXPANDING. Every
 * status change goes both to a volatile field and to private SharedPreferences, where the static
 * helpers read it even when no instance is running. Cancel requests are acted on in onStartCommand
 * on the main thread while the worker may still be busy.
 */
package com.IXVIVAN;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595045829_24a4a4924f_PlaylistManager extends IntentService {

	/**
	 * Extra keys use a shorter prefix than actions and broadcasts, so receivers should use these
	 * constants rather than rebuild the strings.
	 */
	private static final String EXTRA_PREFIX = "com.IXVIVAN.PlaylistManager.extra.";
	private static final String ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595045829_24a4a4924f.PlaylistManager.action.";
	private static final String COMPLETE_ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595045829_24a4a4924f.PlaylistManager.broadcast.";
	
	// Action to load the playlist from a file
	public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD" ;
	// Broadcasts sent after a load attempt
	public static final String BROADCAST_PLAYLIST_LOADED = COMPLETE_ACTION_PREFIX + "PLAYLIST_LOADED" ;
	/**
	 * Sent when loading ends with no playlist and no cancellation, for example STALE, NOT_FOUND or
	 * ERROR_LOADING; EXTRA_STATUS holds the status name and EXTRA_FILENAME the requested file.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = COMPLETE_ACTION_PREFIX + "PLAYLIST_NOT_LOADED" ;
	
	// Action to save the current playlist to a file
	public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE" ;
	// Broadcast sent after the playlist is saved 
	public static final String BROADCAST_PLAYLIST_SAVED = COMPLETE_ACTION_PREFIX + "PLAYLIST_SAVED" ;
	
	// Action to expand the current playlist from resources
	public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND" ;
	// Broadcast sent after the current playlist is expanded
	public static final String BROADCAST_PLAYLIST_EXPANDED = COMPLETE_ACTION_PREFIX + "PLAYLIST_EXPANDED" ;

	// Action to cancel the current load or expansion
	public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL" ;

	/**
	 * Sent for an empty filename, a cancellation, a failed expansion or a failed save; it always
	 * carries EXTRA_STATUS, and adds the filename or playlist id only when they are known.
	 */
	public static final String BROADCAST_ERROR = COMPLETE_ACTION_PREFIX + "ERROR" ;
	
	
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	/**
	 * When absent, a load uses one day (24*60*60*1000 = 86,400,000 ms); zero or a negative value
	 * turns the age check off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	/**
	 * The four resource-id extras name string arrays that are read with getStringArray; a missing
	 * extra yields 0.
	 */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	/**
	 * Ignored when EXTRA_FILENAME is the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
		
	/**
	 * These three fields are volatile because onStartCommand and onDestroy change them on the main
	 * thread while onHandleIntent reads them on the worker thread.
	 */
	volatile private Playlist.PlaylistFile playlistStore;
	volatile private Playlist.PlaylistExpander playlistExpander;
	volatile private boolean cancelled;

	// Local broadcaster used to notify listeners of results
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	/**
	 * Mirrors the last value written by setStatus; broadcasts read their EXTRA_STATUS from here.
	 */
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives each service instance and is shared with callers through the
	 * accessors below.
	 */
	private static Playlist currentPlaylist;

	/**
	 * The name passed to super names the IntentService worker thread.
	 */
	public Audioplayer_1595045829_24a4a4924f_PlaylistManager() {
		super("Audioplayer_1595045829_24a4a4924f_PlaylistManager");
	}
	
	// Sets the current playlist
	static void setCurrentPlaylist(Playlist current_playlist) {
		currentPlaylist = current_playlist;
	}
	// Returns the current playlist
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Obtained once per instance, before any intent is handled, so every broadcast helper can
		// use it.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) { 			// Prevent interrupting a current save 
			// onDestroy can run while the worker is still busy, so a store that is still reading
			// or writing is marked CANCELLED directly.
			if (playlistStore != null && (playlistStore.isReading() || playlistStore.isWriting())) {
				playlistStore.state = Playlist.PlaylistFile.LoaderState.CANCELLED; 
			}
		}
		
		// An expander that has not finished is cancelled even when a save is in progress.
		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) { 
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Runs on the main thread as each intent arrives, before IntentService queues it, so a
	    // cancel takes effect while an earlier request is still running. The store is left alone
	    // during SAVING so a write is not interrupted. stopSelf then triggers onDestroy's own
	    // cancellation checks. The cancel intent is still passed to super, and its branch in
	    // onHandleIntent does nothing.
	    if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
	        	if (playlistStore != null && status != PlaylistStatus.SAVING) {
	        		playlistStore.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
	        	}
	        	if (playlistExpander != null) {
	        		playlistExpander.cancel();
	        	}
	        	stopSelf();
	        }
	    }
	    
	    return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// For example, an intent with no max-age extra accepts a file saved up to
				// 86,400,000 ms ago.
				final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				
				// A null filename is broadcast as an error with no EXTRA_FILENAME, because
				// broadcastError skips null values.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Returns null for stale, missing, failed or cancelled loads, and loadPlaylist has
				// already set the matching status.
				Playlist l = loadPlaylist(filename, maxage);
				
				// If cancelled while loading, report the cancellation instead of the result
				if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || 
						(playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (l != null) {
														
        			Intent i = new Intent();
        			i.setAction(BROADCAST_PLAYLIST_LOADED);
        			i.addCategory(Intent.CATEGORY_DEFAULT);
        			
        			// The static playlist is replaced before the broadcast, so receivers that call
        			// getCurrentPlaylist see the new one; the status stays FRESH as set in
        			// loadPlaylist.
        			currentPlaylist = l;
        			
        			i.putExtra(EXTRA_FILENAME, filename);
        			i.putExtra(EXTRA_PLAYLIST_ID, l.playlistId);
        			
        		    	broadcaster.sendBroadcast(i);
        			
        			return;
				}
				
				// Load failed: report the status together with the filename
				Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// The status here comes from loadPlaylist, for example STALE when the file is
				// older than maxage.
				i.putExtra(EXTRA_STATUS, status.name());
				i.putExtra(EXTRA_FILENAME, filename);
				
    			broadcaster.sendBroadcast(i);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
            	final int files_resid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	final int titles_resid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	final int descriptions_resid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	final int types_resid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// A null filename does not force save to false; savePlaylist then rejects it and
            	// reports ERROR_SAVING.
            	final boolean save = (("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)); 
            	String playlistId = null;
            	String sourceId = null;
            	// currentPlaylist is read once into p, and everything below works on this
            	// snapshot.
            	Playlist p = currentPlaylist;
            	Playlist l = null;
            	
            	if (p != null) {
            		playlistId = p.playlistId;
            		sourceId= p.sourceId;

            		if (cancelled) {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, p.playlistId);
            			return;
            		} else {
            			Resources r = getResources();
            			if (r != null) {
            				// A new expander is stored in the field for each request so that
            				// onStartCommand and onDestroy can cancel it while build runs.
            				this.playlistExpander = new Playlist.PlaylistExpander(p.playlistId, sourceId);
            				final String[] files = r.getStringArray(files_resid);
            				final String[] titles = r.getStringArray(titles_resid);
            				final String[] descriptions = r.getStringArray(descriptions_resid);
            				final String[] types = r.getStringArray(types_resid);
            				
            				// The source metadata of the current playlist is copied so the
            				// expanded playlist keeps the same source.
            				playlistExpander.sourceName = p.sourceName;
            				playlistExpander.sourceFormat = p.sourceFormat;
            				playlistExpander.sourceType = p.sourceType;
            				playlistExpander.sourceExtra = p.sourceExtra;
            				
            				l = playlistExpander.withResources(files, titles, descriptions, types).build();
            			}
            		}

            		// Report a cancellation that happened while expanding
            		if (playlistExpander != null && playlistExpander.isCancelled()) {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlistId);
            			return;
            		}

            		// Order: AudioService is notified, the static playlist is replaced, EXPANDED
            		// is broadcast, and only then is the optional save run, which moves the status
            		// on to SAVING and SAVED or ERROR_SAVING.
            		if (l != null) {
            			setStatus(PlaylistStatus.EXPANDED);

            			AudioService.onPlaylistExpanded(l);

            			Intent i = new Intent();
            			i.setAction(BROADCAST_PLAYLIST_EXPANDED);
            			i.addCategory(Intent.CATEGORY_DEFAULT);

            			currentPlaylist = l;

            			i.putExtra(EXTRA_PLAYLIST_ID, l.playlistId);

            			broadcaster.sendBroadcast(i);

            			if (save) {
            				savePlaylist(l, filename);
            			}

            			return;

            		}
            	}
            	
            	// Reached when there is no current playlist (playlistId stays null), when
            	// getResources returns null, or when build returns null.
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, playlistId);
        	} else if (ACTION_SAVE.equals(action)) {
        		// Setting SAVING first makes onStartCommand and onDestroy leave the store alone
        		// while it writes.
        		setStatus(PlaylistStatus.SAVING);
        		
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Saves whatever playlist is current; if it is null, savePlaylist reports
            	// ERROR_SAVING.
            	final Playlist l = currentPlaylist;

            	savePlaylist(l, filename);
        	} else if (ACTION_CANCEL.equals(action)) {
	        	// Cancellation is handled in onStartCommand
	        }
		}
	}
    
    private Playlist loadPlaylist(String filename, long maxage) {
    	// A new store is created for each load and kept in the field so that a cancel from the
    	// main thread reaches the read in progress.
    	playlistStore = new Playlist.PlaylistFile();
		Playlist l = null;
    	
    	if (playlistStore != null) {
			try { 
				// The time is taken before the read, so time spent reading does not count towards
				// the file's age.
				long currenttime = System.currentTimeMillis();
								
				playlistStore.read(this, filename);

				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					long savedtime = playlistStore.savedAt; 
					
					// For example, with maxage 86,400,000 a file saved two hours ago gives t =
					// 7,200,000 and is FRESH. A savedAt in the future makes t negative, which
					// counts as STALE unless maxage <= 0.
					long t = currenttime - savedtime;
					
					// If maxage is zero, then the age of the playlist doesn't matter.
					if (maxage <= 0 || (t >= 0 && t <= maxage)) {		
						l = playlistStore.toPlaylist(this); 
						
						setStatus(PlaylistStatus.FRESH); 
						
						AudioService.onPlaylistLoaded(l);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    		
    	
    	return l;
    }
    
    private void savePlaylist(Playlist l, String filename) {
    	// A playlist that is not null and a non-empty filename are both required; anything else
    	// falls through to ERROR_SAVING with an error broadcast.
    	if (l != null && filename != null && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
    		
    		Playlist.PlaylistFile newplaylist = new Playlist.PlaylistFile(l);
    		
    		if (newplaylist != null) {
    			// The writer replaces playlistStore so that onDestroy sees a store that is
    			// writing, and the SAVING status keeps it from being cancelled.
    			this.playlistStore = newplaylist;
    			try {
					playlistStore.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					broadcastSaved(filename);
					
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
    	
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	
    	broadcastError(filename, null);
    }
    
    /**
     * The status is written to both the field and the preferences, so other components can read
     * the latest state through getStatus.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	putStatus("STATUS", status);
    }

    private void putStatus(String name, PlaylistStatus status) {
		SharedPreferences p = getSharedPreferences("com.IXVIVAN.Audioplayer_1595045829_24a4a4924f.PlaylistManager", MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor e = p.edit();
			if (e != null) {
				e.putString(name, status.name());
				// commit writes synchronously on the worker thread, so the stored status is up to
				// date before the next step runs.
				e.commit();
			}
		}
    }
    
    /**
     * Reads the status persisted under "STATUS", or UNKNOWN when nothing has been stored yet; it
     * needs no running service.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences p = context.getSharedPreferences("com.IXVIVAN.Audioplayer_1595045829_24a4a4924f.PlaylistManager", MODE_PRIVATE);
		if (p != null) {
			if (p.contains("STATUS")) {
				status = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
    	return status;
    }

    static boolean isExpanding(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Builds an explicit intent for this service, with max age 0 so that a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1595045829_24a4a4924f_PlaylistManager.class);
    	
    	i.putExtra(EXTRA_FILENAME, filename);
    	i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);		// 0L means maxage doesn't matter 
    	
    	return i;
    }
    
    private void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		i.putExtra(EXTRA_FILENAME, filename);
		
    	broadcaster.sendBroadcast(i);
    }

    /**
     * EXTRA_STATUS is taken from the status field, so callers set the status before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		i.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
    	broadcaster.sendBroadcast(i);
    }

    /**
     * The returned string is the shared start of ACTION_PREFIX and COMPLETE_ACTION_PREFIX, so it
     * matches both the actions and the broadcasts.
     */
    public static String getActionPrefix() {
		return "com.IXVIVAN.Audioplayer_1595045829_24a4a4924f.PlaylistManager.";
	}
}
