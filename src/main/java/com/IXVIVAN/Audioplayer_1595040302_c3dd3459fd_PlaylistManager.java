/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome as a local broadcast. A load reads a stored file and, if it
 * passes the age check, turns it into a playlist kept in a static slot. An expand takes the
 * playlist in that slot, adds tracks from string-array resources, hands the result to AudioService
 * and can then save it. Every step writes its status to private shared preferences, where the
 * static status helpers read it. A cancel intent is handled in onStartCommand on the main thread,
 * which is why the fields shared with the worker are volatile.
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
 * Loads, expands and saves playlists in the background.
 * 
 * An helper method is provided for creating a standard intent for use with
 * {@link Context#startService(Intent)}.
 */
public class Audioplayer_1595040302_c3dd3459fd_PlaylistManager extends IntentService {
	/**
	 * Holds the playlist last loaded or expanded. broadcastLoaded and broadcastExpanded set it
	 * before sending, and the expand and save actions read it, so those actions need it filled
	 * first by a load or by setLoadedPlaylist.
	 */
	private static Playlist loadedPlaylist;
	
	/**
	 * Store of the current load or save; each load and each save replaces it, and a cancel intent
	 * or onDestroy on the main thread can mark it cancelled.
	 */
	private volatile Playlist.PlaylistFile store;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel intent and never cleared in this service instance, so later load and expand
	 * intents in the same instance report cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value given to setStatus; the cancel paths read it to leave a saving store
	 * alone, and the not-loaded and error broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set in onCreate; every broadcast helper uses it.
	 */
	private LocalBroadcastManager broadcastManager;
	
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * Creates an IntentService.
	 */
	public Audioplayer_1595040302_c3dd3459fd_PlaylistManager() {
		super("Audioplayer_1595040302_c3dd3459fd_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While the status is SAVING the store's state is left as it is, so a save in progress is
		// not marked cancelled when the service goes away.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isLoading() || store.isSaving())) {
				store.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches the load or
		// expand the worker is busy with instead of waiting behind it; onHandleIntent ignores the
		// cancel action itself.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (store != null && status != PlaylistStatus.SAVING) {
				store.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf without a start id stops the service whatever else is queued, and onDestroy
			// then cancels any store or expander still running.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (intent != null) {
    		final String action = intent.getAction();
    		if (ACTION_LOAD.equals(action)) {
    			setStatus(PlaylistStatus.LOADING);
    			final String xmlFilePath = intent.getStringExtra(EXTRA_FILENAME);
    			// Without the extra, the age limit is 86,400,000 ms (24 hours); createLoadIntent
    			// passes 0, which turns the age check off.
    			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
    			if (xmlFilePath == null || "".equals(xmlFilePath)) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    				broadcastError(xmlFilePath, null);
    			} else {
    				final Playlist loadedPlaylist = loadPlaylist(xmlFilePath, maxAge);
    				// A cancel may arrive while the load runs, so this check comes after it and
    				// wins over any result: a playlist loaded just before the cancel is dropped,
    				// and an error with CANCELLED_LOADING goes out instead.
    				if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
    					setStatus(PlaylistStatus.CANCELLED_LOADING);
    					broadcastError(xmlFilePath, null);
    				} else if (loadedPlaylist != null) {
    					broadcastLoaded(loadedPlaylist, xmlFilePath);
    				} else {
    					// The status extra of this broadcast tells why nothing loaded, for example
    					// STALE when the age check failed or NOT_FOUND when the file was missing.
    					broadcastNotLoaded(xmlFilePath);
    				}
    			}
	    	} else if (ACTION_EXPAND.equals(action)) {
	    		setStatus(PlaylistStatus.EXPANDING);
	    		// Reads the static slot; if it is empty, the status becomes ERROR_EXPANDING and an
	    		// error goes out with neither filename nor playlist id.
	    		final Playlist playlist = loadedPlaylist;
	    		if (playlist != null) {
					final String playlistId = playlist.id;
		    		// Each of the four resource ids must name a string array; the default of 0 is
		    		// passed unchanged to getStringArray.
		    		final int fileIdsResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    		final int titleIdsResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    		final int descriptionIdsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    		final int trackTypeIdsResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    		final String xmlFilePath = intent.getStringExtra(Audioplayer_1595040302_c3dd3459fd_PlaylistManager.EXTRA_FILENAME);
		    		// An empty filename turns saving off. A missing filename does not, but
		    		// savePlaylist then rejects the null path with ERROR_SAVING.
		    		final boolean doSave = !"".equals(xmlFilePath) && intent.getBooleanExtra(Audioplayer_1595040302_c3dd3459fd_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
		    		Playlist expandedPlaylist = null;
		    		
		    		if (cancelled) {
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    			broadcastError(null, playlistId);
		    			return;
		    		} else {
		    			final Resources resources = getResources();
		    			
						if (resources != null) {
			    			// Stored in the field before the tracks are built, so a cancel from
			    			// the main thread can call cancel on it while the build runs.
			    			expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			    			final String[] fileIds = resources.getStringArray(fileIdsResourceId);
			    			final String[] titleIds = resources.getStringArray(titleIdsResourceId);
			    			final String[] descriptionIds = resources.getStringArray(descriptionIdsResourceId);
			    			final String[] trackTypeIds = resources.getStringArray(trackTypeIdsResourceId);
			    			// Only the id and title go through the constructor, so the remaining
			    			// metadata is copied over from the loaded playlist here.
			    			expander.description = playlist.description;
			    			expander.imageUrl = playlist.imageUrl;
			    			expander.author = playlist.author;
			    			expander.link = playlist.link;
			    			expandedPlaylist = expander.withTracks(fileIds, titleIds, descriptionIds, trackTypeIds)
			             				   				  .build();
						}
		    		}
		    		
	    			// Checked before the result, so a cancel during building wins even when build
	    			// returned a playlist.
	    			if (expander != null && expander.isCancelled()) {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				broadcastError(null, playlistId);
	    			} else if (expandedPlaylist != null) {
	    				setStatus(PlaylistStatus.EXPANDED);
	    				
	    				// AudioService hears of the expansion before the broadcast.
	    				// broadcastExpanded also puts the expanded playlist into the static slot,
	    				// so later expand or save intents work on it.
	    				AudioService.onPlaylistExpanded(expandedPlaylist);
	    				
	    				broadcastExpanded(expandedPlaylist);
	    				if (doSave) {
	    					// The save runs in the same worker call after the expanded broadcast
	    					// is out, and sends its own saved or error broadcast.
	    					savePlaylist(expandedPlaylist, xmlFilePath);
						}
	    			} else {
	    				setStatus(PlaylistStatus.ERROR_EXPANDING);
	    				broadcastError(null, playlistId);
	    			}
	    		} else {
	    			setStatus(PlaylistStatus.ERROR_EXPANDING);
	    			broadcastError(null, null);
	    		}
	    	} else if (ACTION_SAVE.equals(action)) {
	    		setStatus(PlaylistStatus.SAVING);
	    		// Saves whatever is in the static slot; a null playlist or a missing filename ends
	    		// in ERROR_SAVING.
	    		savePlaylist(loadedPlaylist,
	    					 intent.getStringExtra(EXTRA_FILENAME));
	    	} else if (ACTION_CANCEL.equals(action)) {
	    		// Handled in onStartCommand()
	    	}
    	}
    }
    
    /**
     * Returns a playlist only when the store was not cancelled, did not fail and passed the age
     * check; otherwise it returns null and the status says why. A cancelled store leaves the
     * status at LOADING, and onHandleIntent then changes it.
     */
    private Playlist loadPlaylist(String xmlFilePath, long maxAge) {
		store = new Playlist.PlaylistFile();
		Playlist playlist = null;
		if (store != null) {
			try {
				// The time is taken before loading, so time spent reading the file does not count
				// toward the age.
				long now = System.currentTimeMillis();
				store.load(this, xmlFilePath);
				if (!store.isCancelled() && !store.isFailed()) {
					final long age = now - store.timestamp;
					// See if age is within the specified limit
					if (maxAge > 0 && ((age < 0) || (age > maxAge))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told here, before onHandleIntent checks for
						// cancellation.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Writes through a new store built from the playlist and broadcasts saved or error. The store
	 * field is replaced, so the cancel paths see this save and, with the status at SAVING, leave
	 * it alone.
	 */
	private void savePlaylist(Playlist playlist, String xmlFilePath) {
		if (playlist == null || xmlFilePath == null || "".equals(xmlFilePath)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(xmlFilePath, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			store = new Playlist.PlaylistFile(playlist);
			try {
				store.save(this, xmlFilePath);
	    			setStatus(PlaylistStatus.SAVED);
				broadcastSaved(xmlFilePath);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(xmlFilePath, null);
			}
		}
	}
	
	/**
	 * commit writes synchronously, so getStatus called right afterwards sees the new value.
	 * broadcastError and broadcastNotLoaded read the field, so setStatus must run before them.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(STATUS, status);
	}
	
	private void persistStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Works from any context and returns UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(STATUS)) {
				status = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	/**
     * Helper method for creating an intent to load a playlist.
     */
    static Intent createLoadIntent(Context context, final String xmlFilePath) {
    	// A max age of 0 turns the staleness check off, so intents from this helper load the file
    	// whatever its timestamp.
    	final Intent intent = new Intent(ACTION_LOAD, null, context,
    									 Audioplayer_1595040302_c3dd3459fd_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, xmlFilePath);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }
	
    /**
     * The static slot is filled before sending, so receivers fetch the playlist through
     * getLoadedPlaylist; the intent carries only the filename and id, and LocalBroadcastManager
     * delivers it within this process.
     */
    private void broadcastLoaded(final Playlist playlist, final String xmlFilePath) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, xmlFilePath);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
    private void broadcastNotLoaded(final String xmlFilePath) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, xmlFilePath);
		broadcastManager.sendBroadcast(intent);
	}
	
    private void broadcastExpanded(final Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
    private void broadcastSaved(final String xmlFilePath) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, xmlFilePath);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The status name is always included; the filename and playlist id are added only when they
	 * are not null.
	 */
	private void broadcastError(final String xmlFilePath, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (xmlFilePath != null) {
			intent.putExtra(EXTRA_FILENAME, xmlFilePath);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
		
	
	////////////////////////////////////////////////////////////////////////////
	// Constants
	
	private static final String
		PREFS_NAME = "com.IXVIVAN.Audioplayer_1595040302_c3dd3459fd.PlaylistManager",
		
		ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595040302_c3dd3459fd.PlaylistManager.",

		STATUS = "STATUS",
		
		ACTION_LOAD = ACTION_PREFIX + "action.LOAD",
		ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND",
		ACTION_SAVE = ACTION_PREFIX + "action.SAVE",
		ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL",
		
		ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED",
		ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED",
		ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED",
		ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR",
		ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
		
		EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME",
		EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS",
		EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID",
		EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID",
		EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS",
		EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	

	/**
	 * Every action and broadcast name in this class starts with this prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

}
