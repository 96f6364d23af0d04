/*
 * Runs playlist work on the IntentService worker thread: a load intent reads a named playlist file
 * through Playlist.PlaylistFile and checks its age, an expand intent rebuilds the current playlist
 * from four string-array resources with Playlist.PlaylistExpander, and a save intent writes the
 * current playlist to a file. Each step records a PlaylistStatus in a volatile field and in
 * private SharedPreferences, so other components can poll it through the static getStatus helpers.
 * Each outcome is announced through LocalBroadcastManager. The static currentPlaylist carries the
 * result of a load or expand to a later save. A cancel intent is acted on in onStartCommand, on
 * the main thread, while the worker may still be busy.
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
 * Loads, expands and saves playlists in the background and reports
 * the outcome through local broadcasts.
 * Not to be confused with Playlist class
 */
public class Audioplayer_1595037657_211307b373_PlaylistManager extends IntentService   {
	
	/**
	 * Name of the preferences file that holds only the STATUS key, written by saveStatusPreference
	 * and read by getStatus from any context.
	 */
	private static final String SHARED_PREFS = "com.IXVIVAN.Audioplayer_1595037657_211307b373.PlaylistManager";
	
	private LocalBroadcastManager localBroadcaster;
	
	/**
	 * Both worker references are volatile because onStartCommand and onDestroy cancel them on the
	 * main thread while onHandleIntent uses them on the worker thread; loader is reused for saving
	 * as well as loading.
	 */
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistExpander builder;
	
	/**
	 * Set by a cancel intent and never cleared on this instance, so later load or expand intents
	 * handled by the same instance also end as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value passed to setStatus; broadcasts copy its name into EXTRA_STATUS, and
	 * the cancel paths check it to leave a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// STATUS
	private static final String STATUS = "STATUS";
	
	// AVAILABLE ACTIONS
	private static final String ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595037657_211307b373.PlaylistManager.";
	/**
	 * Intent actions dispatched in onHandleIntent, all built on ACTION_PREFIX, which
	 * getActionPrefix exposes.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	// BROADCAST ACTIONS
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	/**
	 * broadcastError sends every failure under this one action, including load, expand and cancel
	 * failures, with the cause in EXTRA_STATUS.
	 */
	private static final String BROADCAST_PLAYLIST_SAVING_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	// PARAMS	
	private static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Age limit for a loaded file; onHandleIntent defaults it to 86400000 ms (24 hours), and zero
	 * or a negative value turns the staleness check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Playlist last loaded or expanded; ACTION_SAVE saves this one
	private static Playlist currentPlaylist;
	/**
	 * Sets the playlist that the next expand or save intent reads; every successful load and
	 * expand overwrites the same field.
	 */
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	static Playlist getCurrentPlaylist() { return currentPlaylist; }	
	
	public Audioplayer_1595037657_211307b373_PlaylistManager() { super(Audioplayer_1595037657_211307b373_PlaylistManager.class.getSimpleName()); }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because onHandleIntent, which sends all broadcasts, only runs after
		// onCreate.
		localBroadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Stop in-progress loading
		if (status != PlaylistStatus.SAVING && loader != null) {
			// While status is SAVING the loader holds a save in progress, so it is not marked
			// cancelled.
			if (loader.isStarted() ||loader.isRunning())
				loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
		}
		if (builder != null) {
			if (builder.isStarted() || builder.isRunning())
				builder.cancel();
		}
		super.onDestroy();
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null
        	&& ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null && status != PlaylistStatus.SAVING) loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
			if (builder != null) builder.cancel();
			this.stopSelf();
        }    	
    	return super.onStartCommand(intent, flags, startId);
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			
			// LOADING is stored before the filename is checked, so isLoadingOrExpanding reports
			// true from the start of the request.
			setStatus(PlaylistStatus.LOADING);			
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			final long staleAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			final Playlist pl = loadPlaylist(filename, staleAge);
			// Checked after loading because a cancel may arrive mid-load; a builder cancelled by
			// an earlier expand on this instance also counts.
			if (cancelled || (loader != null && loader.isCancelled()) || (this.builder != null && this.builder.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// Reached for NOT_FOUND, STALE or ERROR_LOADING; receivers read which one from
			// EXTRA_STATUS.
			if (pl == null) {
				// Status should be set inside loadPlaylist()
				final Intent notIntent = new Intent();
				notIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				notIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notIntent.putExtra(EXTRA_STATUS, status.name());
				notIntent.putExtra(EXTRA_FILENAME, filename);
				localBroadcaster.sendBroadcast(notIntent);
				return;
				
			}
			// Only the id travels in the broadcast; receivers reach the object itself through
			// getCurrentPlaylist.
			if (pl != null) {
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// We'll use this to persist new playlist
				currentPlaylist = pl;
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
	            localBroadcaster.sendBroadcast(broadcastIntent);
			}
			
		} else if (ACTION_EXPAND.equals(action)) {
			
			setStatus(PlaylistStatus.EXPANDING);
			Playlist expandedPl = null;
			String oldId = null;
			// Expansion works on whatever a load or setCurrentPlaylist left in the static field.
			final Playlist pl = currentPlaylist;
			if (pl == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			if (pl != null) { oldId = pl.id; }
			// All four ids must name string-array resources; a missing extra yields 0, which is
			// not a valid resource id.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving after expansion needs EXTRA_SAVE_AFTER_EXPANDING and is switched off for an
			// empty filename.
			final boolean save = (!"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, pl.id);
				return;
			} else if (pl != null) {
				final Resources res = getResources();
				if (res != null) {
					// The expander is given the original id and title, and the metadata fields
					// below are copied from the source playlist before the four arrays are added.
					builder = new Playlist.PlaylistExpander(pl.id, pl.title);
					final String[] files = res.getStringArray(filesResId);
					final String[] titles = res.getStringArray(titlesResId);
					final String[] descriptions = res.getStringArray(descriptionsResId);
					final String[] trackTypes = res.getStringArray(trackTypesResId);		
					builder.description = pl.description;
					builder.link = pl.link;
					builder.author = pl.author;
					builder.image = pl.image;
					expandedPl = builder
						.addTracks(files, titles, descriptions, trackTypes)
							.build();
				}
			}
			
			// A cancel that arrived during building is reported with the old id instead of
			// broadcasting the built result.
			if (this.builder != null && this.builder.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, oldId);
				return;
			}			
			
			if (expandedPl != null) {
				setStatus(PlaylistStatus.EXPANDED);	
				// Done only when expansion succeeded, passing the pre-expansion playlist to
				// AudioService.deleteOtherPlaylists.
				AudioService.deleteOtherPlaylists(pl);
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, oldId);
				return;
			}
			
			if (expandedPl != null) {
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// We'll use this to persist new playlist
				currentPlaylist = expandedPl;
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPl.id);
	            localBroadcaster.sendBroadcast(broadcastIntent);
			}
			
			// savePlaylist itself rejects a null or empty filename and then broadcasts
			// ERROR_SAVING.
			if (save)
				savePlaylist(expandedPl, filename);
				
		} else if (ACTION_SAVE.equals(action)) {
			
			// SAVING is set before the save starts, so a cancel arriving now does not mark the
			// loader cancelled.
			setStatus(PlaylistStatus.SAVING);
			final Playlist pl = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);				
			savePlaylist(pl, filename);
						
		} else if (ACTION_CANCEL.equals(action)) {
			
			// Cancelling is handled in onStartCommand()
			
		}
	}
	
	/**
	 * Returns null on cancel, load error, missing file or stale data. The status is always set
	 * first, except on cancel.
	 */
	private Playlist loadPlaylist(final String filename, final long staleAge) {
		Playlist playlist = null;		
		loader = new Playlist.PlaylistFile();		
		try {
			// The clock is read before loading, so the file's timestamp is compared with the time
			// the request began.
			final long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.hasError())
				setStatus(PlaylistStatus.ERROR_LOADING);
			// On cancel this returns null with status still LOADING, which onHandleIntent turns
			// into CANCELLED_LOADING.
			if (loader.isCancelled() || loader.hasError())
					return playlist;
				final long age = now - loader.timestamp;
				// Example: staleAge 86400000 and a timestamp 25 hours old give age 90000000 >
				// staleAge, so status is STALE and null is returned; a timestamp in the future
				// (age < 0) is stale as well.
				if (staleAge > 0 && (age < 0 || age > staleAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told only about fresh playlists, never about stale ones.
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return playlist;
	}
	
	private void savePlaylist(final Playlist pl, final String filename) {
		// A null playlist, a null or empty filename and an IOException all fall through to
		// ERROR_SAVING and an error broadcast; success returns early after SAVED.
		if (pl != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing loader lets the cancel paths see the saving PlaylistFile and skip it while
			// status is SAVING.
			loader = new Playlist.PlaylistFile(pl);
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);	
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status; 
		// Every status change is also persisted, so getStatus can read it from another component
		// through preferences.
		saveStatusPreference(STATUS, status);
	}
	
	private void saveStatusPreference(final String key, final PlaylistStatus stat) {
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
        	final SharedPreferences.Editor ed = prefs.edit();
        	if (ed != null) {
        		ed.putString(key, stat.name());
        		// commit writes synchronously on the worker thread, so the value is stored before
        		// the next step runs.
        		ed.commit();
        	}
        }
	}

	/**
	 * Reads the persisted status, giving UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus getStatus(final ContextWrapper activity) {
		PlaylistStatus stat = PlaylistStatus.UNKNOWN; 
        final SharedPreferences prefs = activity.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
        	return PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
        return stat;
	}

	static boolean isExpanding(final ContextWrapper activity) {
		return (getStatus(activity) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper activity) {
		final PlaylistStatus stat = getStatus(activity);
		return (stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper activity) {
		final PlaylistStatus stat = getStatus(activity);
		return (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING);
	}
	
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1595037657_211307b373_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the staleness check in loadPlaylist, so any readable file loads
		// as FRESH.
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return i;
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastError(final String filename, final String playlist_id) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVING_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		// The status name is always present, but filename and id are added only when known, so
		// receivers must allow for their absence.
		if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlist_id != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		localBroadcaster.sendBroadcast(broadcastIntent);
	}
		
	/**
	 * Exposes the prefix shared by every action and broadcast name in this class.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
}
