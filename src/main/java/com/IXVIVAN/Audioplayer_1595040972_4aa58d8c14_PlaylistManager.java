/*
 * Background service that loads a playlist from a file, expands the current playlist from
 * string-array resources, and saves a playlist to a file, handling one request at a time on its
 * worker thread. Callers start it with action intents, and results go out as local broadcasts.
 * Each step's status is written to shared preferences so the static helpers can query it without a
 * service instance. The static current playlist is set just before a loaded or expanded broadcast,
 * and it is what expanding and saving work on. A cancel intent is handled on the main thread by
 * setting flags that the worker checks after each step.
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

public class Audioplayer_1595040972_4aa58d8c14_PlaylistManager extends IntentService {
	
	final static private String ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595040972_4aa58d8c14.PlaylistManager.";
	
	final static private String PREFERENCES_NAME = "com.IXVIVAN.Audioplayer_1595040972_4aa58d8c14.PlaylistManager";
	
	// Pending intent actions
	final static private String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
	final static private String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	final static private String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
	final static private String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	// Broadcast actions
	final static private String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public  static final String BROADCAST_PLAYLIST_LOADED     = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	final static public String BROADCAST_PLAYLIST_NOT_LOADED  = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public  static final String BROADCAST_PLAYLIST_EXPANDED   = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	final static public String BROADCAST_PLAYLIST_SAVED    = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	final static public String BROADCAST_ERROR  = BROADCAST_PREFIX + "ERROR";

	// Action intent extras
	final static private String EXTRA_PREFIX = "com.IXVIVAN.PlaylistManager.extra.";
	final static private String EXTRA_FILENAME         = EXTRA_PREFIX + "FILENAME";
	final static private String EXTRA_FILES_RES_ID     = EXTRA_PREFIX + "FILES_RES_ID";
	final static private String EXTRA_TITLES_RES_ID    = EXTRA_PREFIX + "TITLES_RES_ID";
	final static private String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	final static private String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	final static private String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	final static private String EXTRA_MAX_AGE_MILLISECS    = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	// Broadcast extras
	final static public String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public  static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	// SharedPreferences keys
	final static private String STATUS = "STATUS";
	
	/**
	 * Equals 86,400,000 ms; used only when a load intent lacks the max-age extra.
	 */
	final static private long DEFAULT_MAX_AGE_MILLISECS = 24*60*60*1000;  // 1 day
	
	private LocalBroadcastManager broadcaster;
	/**
	 * Written on the main thread in onStartCommand and read by the worker thread in
	 * onHandleIntent, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds whichever file reader or writer ran last; loading and saving both replace it, and the
	 * main thread reads it to cancel.
	 */
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Mirrors the value in shared preferences; onDestroy and cancel read it to spare a save in
	 * progress, and error broadcasts report it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// the playlist most recently loaded or expanded
	private static Playlist currentPlaylist = null;
	static void setCurrentPlaylist(final Playlist playlist) { currentPlaylist = playlist; }
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	
	
	// standard constructor for IntentService
	public Audioplayer_1595040972_4aa58d8c14_PlaylistManager() {
		super("Audioplayer_1595040972_4aa58d8c14_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Cancel any loading operation, unless saving.
		if (status != PlaylistStatus.SAVING) {
			// A save is left running so the file is not cut off; only a read or write actually in
			// progress is marked cancelled.
			if ( loader != null  &&  (loader.isReading() || loader.isWriting())  )
				loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
		}
		// Unlike the loader, an expansion is cancelled whatever the status.
		if (  expander != null  &&  (expander.isLoading() || expander.isExpanding())  )
			expander.cancel();
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// This runs on the main thread before super queues the intent, so a cancel takes
			// effect while the worker is still busy with an earlier request.
			if (ACTION_CANCEL.equals(action)) {
				// If already loading or expanding, the worker thread
				// will see the flag and report the cancellation.
				cancelled = true;
				// While saving, the loader is the writer and is left alone; a load read is marked
				// cancelled.
				if (loader != null && status != PlaylistStatus.SAVING)
					loader.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				
				stopSelf();
			}
		}
		
		// Cancel intents are still queued here and reach onHandleIntent, where they do nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		Playlist playlist;
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default applies only when the extra is absent; createLoadIntent always puts
				// 0, which turns the age check off.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				// A missing or empty name is reported as ERROR_LOADING; the filename extra is left
				// out when it is null.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Returns null on a stale, missing, failed or cancelled read; the status then
				// tells which.
				playlist = loadPlaylist(filename, maxAgeMilliSecs);
				
				// if canceled, then report the cancellation instead of the result
				if ( cancelled || (loader != null  &&  loader.isCancelled())  ||  (expander != null  &&  expander.isCancelled())  ) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// A null playlist goes out as not-loaded with the status, such as STALE or
				// NOT_FOUND, so receivers can tell why.
				if (playlist != null)
					broadcastPlaylistLoaded(filename, playlist);
				else
					broadcastPlaylistNotLoaded(filename);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				playlist = null;
				// Read once so the whole expansion and its error reports use the same playlist
				// even if the static field changes meanwhile.
				final Playlist origPlaylist = currentPlaylist;
				if (origPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = origPlaylist.id;
				
				final int filesResId  = intent.getIntExtra(EXTRA_FILES_RES_ID,  0); 
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0); 
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0); 
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0); 
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the extra set to true and a filename that is not empty; a null
				// filename passes this test, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding =  ("".equals(filename) == false)  &&  
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				// The flag is checked before expanding and again below, with
				// expander.isCancelled(), for a cancel during expansion.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else if (origPlaylist != null) {
					final Resources res = getResources();
					if (res != null) {
						// Each request builds a new expander from the original's id and title;
						// storing it in the field lets a cancel or onDestroy reach it.
						expander = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.title);
						final String files[]  = res.getStringArray(filesResId); 
						final String titles[] = res.getStringArray(titlesResId); 
						final String descriptions[] = res.getStringArray(descriptionsResId); 
						final String trackTypes[] = res.getStringArray(trackTypesResId);
						
						// Copy the playlist's properties before building the expanded playlist.
						expander.description  = origPlaylist.description;
						expander.imageUrl  = origPlaylist.imageUrl;
						expander.author  = origPlaylist.author;
						expander.link  = origPlaylist.link;
						
						// The four arrays are passed in this order; a null result is reported as
						// ERROR_EXPANDING below.
						playlist = expander.addTracks(files, titles, descriptions, trackTypes)
					        							.build();
					}
				}
				
				// if canceled, then playlist will not be saved
				if ( cancelled  ||  (expander != null  &&  expander.isCancelled()) ) { 
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told about the expanded playlist before listeners get the
					// broadcast.
					AudioService.onPlaylistExpanded(playlist);
					broadcastPlaylistExpanded(playlist);
					// Saving comes after the expanded broadcast, so listeners hear of the
					// expansion first and get the save result as a separate broadcast.
					if (saveAfterExpanding) 
						savePlaylist(playlist, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				// Saves whatever playlist was last loaded or expanded; with none, savePlaylist
				// reports ERROR_SAVING.
				savePlaylist( currentPlaylist, intent.getStringExtra(EXTRA_FILENAME) );
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}
	
	/**
	 * Reads the file with a new PlaylistFile and accepts it only if it is fresh. Example: with a
	 * 24 h limit, a timestamp 25 h old gives an age of 90,000,000 ms, which exceeds 86,400,000, so
	 * the result is STALE and null. A timestamp in the future (negative age) is also STALE, and a
	 * limit of 0 or less accepts any age.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistFile();
		try {
			// The time is taken before reading, so a slow read does not add to the measured age.
			final long now_millisecs =  System.currentTimeMillis();
			loader.read(this, filename);
			// A cancelled read leaves the status at LOADING; the caller turns it into
			// CANCELLED_LOADING.
			if (loader.isCancelled() == false  &&  loader.hasError() == false)  {
				final long ageMillisecs = now_millisecs - loader.timestamp; 
				if (maxAgeMillisecs > 0  &&  (ageMillisecs < 0  ||  ageMillisecs > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
				} else {  // fresh
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService gets the playlist here, before the caller broadcasts it and
					// sets the current playlist.
					AudioService.onPlaylistLoaded(playlist);
				}
			} else if (loader.hasError()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// yield NOT_FOUND.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/**
	 * Writes the playlist through a new PlaylistFile. Success broadcasts SAVED and returns early.
	 * A null playlist, a null or empty filename, or an IOException falls through to a single
	 * ERROR_SAVING broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		
		if (playlist == null  ||  filename == null  ||  "".equals(filename))
			;
		else {
			setStatus(PlaylistStatus.SAVING);
			
			// Because the status is already SAVING, onDestroy and cancel will not mark this writer
			// cancelled.
			loader = new Playlist.PlaylistFile(playlist);
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// To get here it means that something has gone wrong.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Updates the field and the stored copy together so in-process checks and readStatus agree.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		writeStatus(STATUS, status);
	}
	
	// Stores the status in the SharedPreferences, where readStatus() finds it.
	private void writeStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so a readStatus call made right afterwards sees
				// the new value.
				editor.commit();
			}
		}
	}
	/**
	 * Returns UNKNOWN until a status has been stored; after that it returns the last value written
	 * by setStatus.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null   &&  prefs.contains(STATUS))
			status = PlaylistStatus.valueOf( prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()) );
		
		return status;
	}
	
	/**
	 * These helpers go through the stored status, so they work from any ContextWrapper without a
	 * service instance.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;  
	}
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING  ||  
			   status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING  ||  
			   status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Builds an explicit intent to this service; the max age of 0 disables the staleness check, so
	 * the file loads whatever its age.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595040972_4aa58d8c14_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		
		return intent;
	}
	
	private void broadcastSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
			
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * The status name tells receivers which step failed or was cancelled; the filename and
	 * playlist id are added only when they are known.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
			
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) { 
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// The current playlist is set before sending so receivers calling getCurrentPlaylist
			// see the new one.
			setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcaster.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistNotLoaded(final String filename) { 
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status that loadPlaylist left, such as STALE or NOT_FOUND.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(final Playlist expandedPlaylist) {
		if (expandedPlaylist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Same order as for loads: the current playlist is set first, then the broadcast is
			// sent.
			setCurrentPlaylist(expandedPlaylist);
			intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			
			broadcaster.sendBroadcast(intent);
		}
	}
	
	/**
	 * Returns the prefix shared by this service's action and broadcast names.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
