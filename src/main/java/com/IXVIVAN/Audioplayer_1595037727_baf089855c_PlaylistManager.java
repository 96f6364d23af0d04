/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts and a status that is kept in a field and also
 * written to shared preferences. A load reads a stored playlist file and accepts it only if it is
 * recent enough. It then caches the playlist in the static current playlist and notifies
 * AudioService. An expand uses that cached playlist as a skeleton, adds tracks from string-array
 * resources, replaces the cache and can then save the result. Cancel requests are handled on the
 * main thread in onStartCommand, which flags the active file or expander so that the worker
 * reports cancellation once its call returns.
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

public class Audioplayer_1595037727_baf089855c_PlaylistManager extends IntentService
{
	/**
	 * Shared by every instance in the process: load and expand replace it, while expand and save
	 * read it, so expand and save need an earlier load or setCurrentPlaylist call.
	 */
	private static Playlist currentPlaylist = null;

	private static final String ACTION_PREFIX = "com.IXVIVAN.Audioplayer_1595037727_baf089855c.PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Name of the shared-preferences file that holds the persisted status under the key "STATUS".
	 */
	private static final String PREFS_NAME = "com.IXVIVAN.Audioplayer_1595037727_baf089855c.PlaylistManager";

	private static final String EXTRA_STATUS = "com.IXVIVAN.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.IXVIVAN.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = "com.IXVIVAN.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.IXVIVAN.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.IXVIVAN.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.IXVIVAN.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.IXVIVAN.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private LocalBroadcastManager broadcastManager;

	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread; storage is replaced by every load and save.
	 */
	private volatile Playlist.PlaylistFile storage;

	private volatile Playlist.PlaylistExpander builder;

	private volatile boolean cancelled;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Caches the current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
	
	/**
	 * Returns the cached current playlist.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	public Audioplayer_1595037727_baf089855c_PlaylistManager()
	{
		super("Audioplayer_1595037727_baf089855c_PlaylistManager");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// During SAVING the file object is left untouched, so a save is not flagged as cancelled;
		// an expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING)
		{
			if (storage != null && (storage.isLoading() || storage.isSaving()))
			{
				storage.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
			}
		}
		if (builder != null && (builder.isPending() || builder.isRunning()))
		{
			builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// Cancel is handled here rather than in onHandleIntent, because the worker is busy
			// with the request being cancelled; the flags it sets are checked by the worker after
			// loadPlaylist or build returns.
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (storage != null && status != PlaylistStatus.SAVING)
				{
					storage.state = Playlist.PlaylistFile.LoaderState.CANCELLED;
				}
				if (builder != null)
				{
					builder.cancel();
				}
				this.stopSelf();
			}
		}
		// Every intent, including a cancel, is still queued for onHandleIntent; a cancel reaches
		// the empty branch there and does nothing more.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Gets data from the incoming Intent
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename is reported as ERROR_LOADING, and the broadcast carries
				// no filename when it is null.
				if (playlistFilename == null || "".equals(playlistFilename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				}
				else
				{
					final Playlist playlist = loadPlaylist(playlistFilename, maxAge);
					// Checked after the load returns, so AudioService may already have been told
					// about a loaded playlist that is then reported as cancelled; a cancelled
					// expander from an earlier request on this instance also counts.
					if (cancelled || (storage != null && storage.isCancelled()) || (builder != null && builder.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);
					}
					else
					{
						if (playlist != null)
						{
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							
							setCurrentPlaylist(playlist);
							
							broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						else
						{
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Here the status tells receivers why: STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, playlistFilename);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so that a concurrent setCurrentPlaylist cannot change the
				// skeleton partway through the expand.
				final Playlist skeleton = currentPlaylist;
				if (skeleton == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = skeleton.id;
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String unexpandedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off; a null filename leaves it on, and
				// savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = ("".equals(unexpandedPlaylistFilename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist playlist = null;
				// cancelled is only ever set to true, so after one cancel every later expand or
				// load on this instance reports cancellation.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, skeleton.id);
					return;
				}
				else if (skeleton != null)
				{
					Resources res = getResources();
					if (res != null)
					{
						// The expander copies the skeleton's id, name, description, author,
						// category and image URL, then adds the tracks from the four arrays; a
						// missing extra passes resource id 0 to getStringArray.
						this.builder = new Playlist.PlaylistExpander(skeleton.id, skeleton.name);
						String[] filenames = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						builder.description = skeleton.description;
						builder.author = skeleton.author;
						builder.category = skeleton.category;
						builder.imageUrl = skeleton.imageUrl;
						playlist = builder.addTracks(filenames, titles, descriptions, trackTypes).build();
					}
				}
				if (builder != null && builder.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
				else
				{
					setStatus(PlaylistStatus.EXPANDED);
					// The service is told about the expanded playlist before the cache is replaced.
					AudioService.playlistExpanded(playlist);
					if (playlist != null)
					{
						setCurrentPlaylist(playlist);
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
					if (saveAfterExpanding)
					{
						savePlaylist(playlist, unexpandedPlaylistFilename);
					}
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, playlistFilename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
			}
		}
	}

	/**
	 * Returns a playlist only when the file loads, is neither cancelled nor failed, and is recent
	 * enough; every other outcome returns null. A cancel leaves the status at LOADING, and the
	 * other outcomes set FAILED, STALE, NOT_FOUND or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAge)
	{
		Playlist playlist = null;
		// A new file object on each load lets onDestroy and the cancel handler mark this
		// particular load as cancelled.
		storage = new Playlist.PlaylistFile();
		try
		{
			final long startTime = System.currentTimeMillis();
			storage.load(this, playlistFilename);
			if (storage.isCancelled() || storage.isFailed())
			{
				// Cancelled or failed.
				if (storage.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			else
			{
				final long age = startTime - storage.timestamp;
				// A maxAge of zero or less turns off the age check. For example, with the one-day
				// default of 86,400,000 ms, a file stamped two hours ago has an age of 7,200,000
				// and is FRESH, a file stamped 25 hours ago is STALE, and a timestamp in the
				// future gives a negative age and is also STALE.
				if (maxAge <= 0L || (age >= 0L && age <= maxAge))
				{
					playlist = storage.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.playlistLoaded(playlist);
				}
				else
				{
					setStatus(PlaylistStatus.STALE);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String playlistFilename)
	{
		// A null playlist, a null filename or an empty filename is rejected before any file object
		// is created.
		if (playlist == null || playlistFilename == null || "".equals(playlistFilename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Because the status is already SAVING here, neither onDestroy nor a cancel request marks
		// this file object as cancelled.
		storage = new Playlist.PlaylistFile(playlist);
		try
		{
			storage.save(this, playlistFilename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(playlistFilename);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
		}
	}

	/**
	 * Writes the field and the preference together. broadcastError reads the field, so each error
	 * path must call setStatus before broadcastError.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made right afterwards sees the
				// new value.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. The stored string is passed to valueOf,
	 * so it must be the name of a PlaylistStatus constant, which is what saveStatus writes.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null)
		{
			final String key = "STATUS";
			if (settings.contains(key))
			{
				status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here, and isSaving counts it as saving too.
	 */
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so any stored file that loads
	 * without cancellation or failure is accepted.
	 */
	static Intent createLoadIntent(Context context, final String playlistFilename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595037727_baf089855c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * The filename and the id are added only when they are non-null. The status extra comes from
	 * the field, so it shows whatever setStatus last stored.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
}
