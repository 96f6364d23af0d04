/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A load or an expand stores its result in a static
 * current playlist, and a later expand or save reads it from there, so those actions need an
 * earlier load, expand or setCurrentPlaylist call. Each status change goes into a volatile field
 * and is also committed to shared preferences, which getStatus and the is* helpers read. A cancel
 * intent is handled on the main thread in onStartCommand: it sets flags that the worker checks
 * after a load or expand returns, and it leaves a save in progress running.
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

public class Audioplayer_1595041670_8636ca44cb_PlaylistManager extends IntentService
{
	/**
	 * Set in onCreate. Every result and error broadcast goes through this manager, so only
	 * receivers in the same app process get them.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Replaced by each loadPlaylist and savePlaylist call on the worker thread, and read by cancel
	 * handling on the main thread.
	 */
	private volatile Playlist.PlaylistFile  playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set by a cancel intent and never cleared in this class, so any later load or expand on the
	 * same instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Starts as UNKNOWN. onStartCommand and onDestroy check it for SAVING, and broadcastError puts
	 * its name into the error extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the value outlives a single service instance. A successful load or expand
	 * replaces it, and so does setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	static void setCurrentPlaylist(final Playlist playlist)
	{
		Audioplayer_1595041670_8636ca44cb_PlaylistManager.currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return(Audioplayer_1595041670_8636ca44cb_PlaylistManager.currentPlaylist);
	}
	
	public Audioplayer_1595041670_8636ca44cb_PlaylistManager()
	{
		super("Audioplayer_1595041670_8636ca44cb_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// Cancel any operations that are still underway.
		if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) &&
			(this.playlistLoader.isLoading() || this.playlistLoader.isSaving()))
		{
			// While the status is SAVING the loader is left alone, so a save that has started runs
			// to the end.
			this.playlistLoader.loaderState = Playlist.PlaylistFile.LoaderState.CANCELLED;
		}
		
		if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isExpanding()))
			this.playlistExpander.cancel();
		
		super.onDestroy();
	}

	/**
	 * Runs on the main thread for every start request, before super queues the intent for
	 * onHandleIntent, so a cancel reaches a job that is already running on the worker.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// Check for cancel request.
		if (intent != null)
		{
			if (Audioplayer_1595041670_8636ca44cb_PlaylistManager.ACTION_CANCEL.equals(intent.getAction()))
			{
				this.cancelled = true;
				
				// Cancel any operations that are still underway.
				if (this.playlistLoader != null && status != PlaylistStatus.SAVING)
					this.playlistLoader.loaderState = Playlist.PlaylistFile.LoaderState.CANCELLED; 
				
				if (this.playlistExpander != null)
					this.playlistExpander.cancel();

				// The cancel intent is still passed to super below and queued, but onHandleIntent
				// does nothing for it.
				this.stopSelf();
			}
		}
		
		return(super.onStartCommand(intent, flags, startId));
	}

	/**
	 * Queued intents arrive here one at a time on the worker thread. An intent with an
	 * unrecognised action, or a null intent, is ignored.
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
		
			// --- LOAD ---
			if (Audioplayer_1595041670_8636ca44cb_PlaylistManager.ACTION_LOAD.equals(action))
			{
				this.setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_FILENAME);
				// When the extra is absent the age limit is one day. createLoadIntent passes 0,
				// which turns the age check off.
				final long   maxAgeMilliseconds = intent.getLongExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_MAX_AGE_MILLISECS, Audioplayer_1595041670_8636ca44cb_PlaylistManager.DEFAULT_MAX_PLAYLIST_AGE_IN_MILLISECS);
			
				// A null filename adds no filename extra to the error broadcast. An empty string
				// is still added.
				if (filename == null || filename.equals(""))
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
					return;
				}
				
				final Playlist playlist = this.loadPlaylist(filename, maxAgeMilliseconds);
				
				// Cancellation is checked after the load returns, and it wins over a playlist that
				// loaded successfully, which is then dropped.
				if (this.cancelled || (this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled()))
				{
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.broadcastError(filename, null);
					return;
				}
				
				if (playlist != null)
				{
					final Intent statusIntent = new Intent();
					statusIntent.setAction(Audioplayer_1595041670_8636ca44cb_PlaylistManager.ACTION_PLAYLIST_LOADED);
					statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// The current playlist is set before the broadcast, so a receiver that calls
					// getCurrentPlaylist sees the new playlist.
					Audioplayer_1595041670_8636ca44cb_PlaylistManager.currentPlaylist = playlist;
					statusIntent.putExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_FILENAME, filename);
					statusIntent.putExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_PLAYLIST_ID, playlist.id);
					
					this.broadcastManager.sendBroadcast(statusIntent);
				}
				else
				{
					final Intent statusIntent = new Intent();
					statusIntent.setAction(Audioplayer_1595041670_8636ca44cb_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
					statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries whatever status loadPlaylist left, for example STALE or NOT_FOUND.
					statusIntent.putExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.EXTRA_STATUS, this.status.name());
					statusIntent.putExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_FILENAME, filename);
					
					this.broadcastManager.sendBroadcast(statusIntent);
				}
			}
			// --- EXPAND ---
			else if (Audioplayer_1595041670_8636ca44cb_PlaylistManager.ACTION_EXPAND.equals(action))
			{
				this.setStatus(PlaylistStatus.EXPANDING);
				
				// Without a current playlist the expand fails at once with ERROR_EXPANDING, and
				// the broadcast has no filename or playlist id.
				final Playlist sourcePlaylist = Audioplayer_1595041670_8636ca44cb_PlaylistManager.currentPlaylist;
				
				if (sourcePlaylist != null)
				{
					final String playlistId = sourcePlaylist.id;
					// The four resource ids default to 0, and getStringArray is called on each
					// one, so callers must supply all four array ids.
					final int filesResId = intent.getIntExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_FILENAME);
					// A null filename passes this test, but savePlaylist then ends in
					// ERROR_SAVING.
					final boolean doSave = (!"".equals(filename) && intent.getBooleanExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_SAVE_AFTER_EXPANDING, false));		 
					Playlist playlist;
				
					if (this.cancelled)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, sourcePlaylist.id);
						return;
					}
					else
					{
						final Resources res = this.getResources();
						
						if (res != null)
						{
							// Stored in the field so that a cancel arriving during addTracks or
							// build can reach it. The source playlist's metadata is copied over
							// before the tracks are added.
							this.playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
							
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
							this.playlistExpander.author = sourcePlaylist.author;
							this.playlistExpander.category = sourcePlaylist.category;
							this.playlistExpander.description = sourcePlaylist.description;
							this.playlistExpander.copyright = sourcePlaylist.copyright;
							playlist = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
						}
						else
							playlist = null;
					}
					
					// Cancellation is checked after build returns, so a playlist that was built
					// but cancelled is not published.
					if (this.playlistExpander != null && this.playlistExpander.isCancelled())
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						this.setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService is told before the broadcast goes out. The optional save
						// runs only after listeners have heard EXPANDED, and it then moves the
						// status on to SAVING and SAVED, or to ERROR_SAVING.
						AudioService.onPlaylistExpanded(playlist);
						
						final Intent statusIntent = new Intent();
						statusIntent.setAction(Audioplayer_1595041670_8636ca44cb_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
						statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						Audioplayer_1595041670_8636ca44cb_PlaylistManager.currentPlaylist = playlist;
						statusIntent.putExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_PLAYLIST_ID, playlist.id);
						
						this.broadcastManager.sendBroadcast(statusIntent);
						
						if (doSave)
							this.savePlaylist(playlist, filename);
					}
					else
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}
			// --- SAVE ---
			else if (Audioplayer_1595041670_8636ca44cb_PlaylistManager.ACTION_SAVE.equals(action))
			{
				this.setStatus(PlaylistStatus.SAVING);
				// Saves the current playlist. If it is null, or the filename is null or empty, the
				// result is ERROR_SAVING.
				this.savePlaylist(Audioplayer_1595041670_8636ca44cb_PlaylistManager.currentPlaylist, intent.getStringExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_FILENAME));
			}
			// --- CANCEL ---
			else if (Audioplayer_1595041670_8636ca44cb_PlaylistManager.ACTION_CANCEL.equals(action))
			{
				// Already handled in onStartCommand.
			}
		}
	}	
	
	public static String getActionPrefix()
	{
		// Every action string below is built from this prefix when the class initialises.
		return("com.IXVIVAN.Audioplayer_1595041670_8636ca44cb.PlaylistManager.");
	}

	private static final String ACTION_PREFIX                          = Audioplayer_1595041670_8636ca44cb_PlaylistManager.getActionPrefix();
	/**
	 * Request actions handled by onHandleIntent.
	 */
	public  static final String ACTION_LOAD                            = ACTION_PREFIX + "action.LOAD";	
	public  static final String ACTION_EXPAND                          = ACTION_PREFIX + "action.EXPAND";	
	public  static final String ACTION_SAVE                            = ACTION_PREFIX + "action.SAVE";	
	public  static final String ACTION_CANCEL                          = ACTION_PREFIX + "action.CANCEL";	

	/**
	 * Broadcast actions sent back to listeners.
	 */
	public  static final String ACTION_PLAYLIST_LOADED                 = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public  static final String ACTION_PLAYLIST_NOT_LOADED             = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public  static final String ACTION_PLAYLIST_EXPANDED               = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public  static final String ACTION_PLAYLIST_SAVED                  = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public  static final String ACTION_ERROR                           = ACTION_PREFIX + "broadcast.ERROR";	
	
	/**
	 * Key under which the status enum name is stored in the PREFS_NAME preferences file.
	 */
	public  static final String PREF_STATUS                            = "STATUS";
	/**
	 * Intent extra that carries the status enum name in error and not-loaded broadcasts.
	 */
	public  static final String EXTRA_STATUS                           = "com.IXVIVAN.PlaylistManager.extra.STATUS";
	private static final String PREF_FILES_RES_ID                      = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
	private static final String PREF_TITLES_RES_ID                     = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
	private static final String PREF_DESCRIPTIONS_RES_ID               = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String PREF_TRACK_TYPES_RES_ID                = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String PREF_FILENAME                          = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
	public  static final String PREF_PLAYLIST_ID                       = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
	public  static final String PREF_MAX_AGE_MILLISECS                 = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String PREF_SAVE_AFTER_EXPANDING              = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String PREFS_NAME                             = "com.IXVIVAN.Audioplayer_1595041670_8636ca44cb.PlaylistManager";	

	/**
	 * 24*60*60*1000 = 86,400,000 is computed in int arithmetic and is well below the int limit of
	 * about 2.1e9, so it widens to long with no overflow.
	 */
	private static final long DEFAULT_MAX_PLAYLIST_AGE_IN_MILLISECS = 24 * 60 * 60 * 1000; // 1 day.
	
	/**
	 * Returns the playlist only when it loaded and is fresh, and returns null otherwise. The
	 * status it sets tells callers why the result was null.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds)
	{
		Playlist loadedPlaylist = null;
		
		// Assigned before load starts, so cancel handling on the main thread can mark this loader
		// cancelled.
		this.playlistLoader = new Playlist.PlaylistFile();
		
		try
		{
			// now is read before the load, so the time the load takes does not count toward the
			// playlist's age.
			final long now = System.currentTimeMillis();					
			this.playlistLoader.load(this, filename);
			
			// A cancelled load that did not fail leaves the status at LOADING. The caller detects
			// it through isCancelled.
			if (this.playlistLoader.isCancelled() || this.playlistLoader.isFailed())
			{
				if (this.playlistLoader.isFailed())
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				loadedPlaylist = null;
			}
			else
			{
				// Example: maxAge 86,400,000 and a file written 90,000,000 ms before now gives an
				// age above the limit, so the result is STALE. A timestamp later than now gives a
				// negative age and is also STALE. A maxAge of 0 or less skips the check.
				final long ageMilliseconds = (now - this.playlistLoader.timestamp);
	
				if (maxAgeMilliseconds > 0 && (ageMilliseconds < 0 || ageMilliseconds > maxAgeMilliseconds))
				{
					this.setStatus(PlaylistStatus.STALE);
					loadedPlaylist = null;
				}
				else
				{
					// If we got this far then we have a playlist that we can use.
					loadedPlaylist = this.playlistLoader.getPlaylist(this);
					this.setStatus(PlaylistStatus.FRESH);
					// AudioService is notified only for a fresh playlist.
					AudioService.onPlaylistLoaded(loadedPlaylist);
				}
			}
		}
		catch (final FileNotFoundException e)
		{
			// A missing file is reported through the status only.
			this.setStatus(PlaylistStatus.NOT_FOUND);
			loadedPlaylist = null;
		}
		catch (final IOException e)
		{
			// Any other I/O failure prints its stack trace and reports ERROR_LOADING.
			e.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_LOADING);
			loadedPlaylist = null;
		}
		
		return(loadedPlaylist);
	}
	
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		boolean error = false;
				
		// With invalid input the loader field is not replaced, and the method goes straight to the
		// error path.
		if (playlist == null || filename == null || filename.equals("")) 
		{
			error = true;
		}
		else
		{
			// SAVING is set here again because the expand-then-save path reaches this point while
			// the status is EXPANDED. onStartCommand checks for SAVING to leave the loader alone.
			this.setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field; a cancel request during this save leaves it to finish.
			this.playlistLoader = new Playlist.PlaylistFile(playlist);
		
			try
			{
				this.playlistLoader.save(this, filename);
				// The broadcast goes out only after save returns without an exception.
				this.setStatus(PlaylistStatus.SAVED);
				this.broadcastSaved(filename);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				error = true;
			}
		}
		
		if (error)
		{
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			// A null filename leaves the filename extra off the error broadcast.
			this.broadcastError(filename, null);
		}
	}
	
	/**
	 * The field is updated and the value is committed to preferences together, so status readers
	 * in other components see each change.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		this.putStatusPref(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_STATUS, status);
	}

	private void putStatusPref(final String prefName, final PlaylistStatus status)
	{
		final SharedPreferences preferences = this.getSharedPreferences(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null)
			{
				editor.putString(prefName, status.name());
				// commit() writes synchronously and blocks the worker thread until the value is
				// stored.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has ever been stored. A stored string that is not one of the
	 * enum's constant names makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences preferences = contextWrapper.getSharedPreferences(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_STATUS))
			status = PlaylistStatus.valueOf(preferences.getString(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name()));		
		
		return(status);
	}	

	/**
	 * This and the two helpers below read the stored status, not the live field, so they report
	 * the last status written even after the service has stopped.
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper)
	{
		return(Audioplayer_1595041670_8636ca44cb_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = Audioplayer_1595041670_8636ca44cb_PlaylistManager.getStatus(contextWrapper);
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);	
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = Audioplayer_1595041670_8636ca44cb_PlaylistManager.getStatus(contextWrapper);
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);	
	}
	
	/**
	 * Builds an explicit intent addressed to this service. The max age of 0 turns off the
	 * staleness check, so a saved playlist of any age is accepted.
	 */
	static Intent createLoadIntent(final Context context, final String filename)
	{
		final Intent loadIntent = new Intent(Audioplayer_1595041670_8636ca44cb_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1595041670_8636ca44cb_PlaylistManager.class);
		loadIntent.putExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_FILENAME, filename);
		loadIntent.putExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_MAX_AGE_MILLISECS, (long)0);
		
		return(loadIntent);
	}
	
	/**
	 * Sent after a save succeeds, carrying the filename that was used.
	 */
	private void broadcastSaved(final String filename)
	{
		final Intent statusIntent = new Intent();
		statusIntent.setAction(Audioplayer_1595041670_8636ca44cb_PlaylistManager.ACTION_PLAYLIST_SAVED);
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
	
		statusIntent.putExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_FILENAME, filename);
		
		this.broadcastManager.sendBroadcast(statusIntent);
	}
	
	/**
	 * The current status is always included. The filename and playlist id are added only when they
	 * are non-null, so receivers must allow for either extra being absent.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent statusIntent = new Intent();
		statusIntent.setAction(Audioplayer_1595041670_8636ca44cb_PlaylistManager.ACTION_ERROR);
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.EXTRA_STATUS, this.status.name());
		
		if (filename != null)
			statusIntent.putExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_FILENAME, filename);
		
		if (playlistId != null)
			statusIntent.putExtra(Audioplayer_1595041670_8636ca44cb_PlaylistManager.PREF_PLAYLIST_ID, playlistId);
		
		this.broadcastManager.sendBroadcast(statusIntent);
	}
}
