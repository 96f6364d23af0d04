package com.IXVIVAN;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a now-playing line over the playlist's tracks in a grid. Its callbacks are the
 * separate classes Audioplayer$16 to $19, so this class declares no anonymous classes.
 */
public class Audioplayer extends Activity
{
	private static final int MINIMUM_COLUMNS = 2;
	/**
	 * Ids for showDialog and onCreateDialog.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_LOOKING_UP = 3;
	/**
	 * File names, not paths: they go to PlaylistManager and to changeCache.
	 */
	static final String PLAYLIST_FILE = "audioplayer.playlist";
	static final String CACHE_FILE    = "audioplayer.cache";

	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private final PlaylistReceiver playlistReceiver = new PlaylistReceiver();
	private final CacheConnection  cacheConnection  = new CacheConnection();
	/**
	 * Null until onServiceConnected, and again after a disconnect.
	 */
	private AudioCacheProvider cache;
	private TextView nowPlaying;
	private TrackAdapter adapter;

	/** The last track tapped, and the last one that loaded and plays. */
	private AudioItem currentItem;
	private AudioItem playingItem;

	/** The message of the last failed load, if its loader gave one. */
	String errorMessage;

	/** What the info dialog shows of the current track, once trackInfoReady. */
	String  trackTitle;
	String  trackArtist;
	String  trackAlbum;
	String  trackYear;
	String  trackComment;
	String  trackLocation;
	boolean trackInfoReady;
	/**
	 * Starts empty, so a dialog made before any lookup still has a message.
	 */
	private String      trackInfoText = "";
	private AlertDialog trackInfoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioplayer);

		nowPlaying = findViewById(R.id.now_playing);
		RecyclerView grid = findViewById(R.id.track_grid);
		grid.setLayoutManager(new ColumnGridLayoutManager(this, MINIMUM_COLUMNS));
		adapter = new TrackAdapter();
		grid.setAdapter(adapter);

		// Registered before the load is started, so its answer is not missed.
		IntentFilter filter = new IntentFilter(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
		filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		filter.addAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
		// A NOT_LOADED answer leads to expandPlaylist.
		startService(new Intent(PlaylistManager.ACTION_LOAD, null, this, PlaylistManager.class)
				.putExtra(PlaylistManager.EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILE));
		// BIND_AUTO_CREATE creates the service if it isn't running.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy()
	{
		// Undoes bindService and registerReceiver from onCreate; each pair has to stay together.
		unbindService(cacheConnection);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		super.onDestroy();
	}

	/** The playlist file is missing or stale: PlaylistManager expands it from the arrays and saves it. */
	private void expandPlaylist()
	{
		PlaylistManager.setCurrentPlaylist(new Playlist(getString(R.string.playlist_id), getString(R.string.playlist_title)));
		startService(new Intent(PlaylistManager.ACTION_EXPAND, null, this, PlaylistManager.class)
				.putExtra(PlaylistManager.EXTRA_AUDIOPLAYLIST_FILES_RES_ID, R.array.playlist_files)
				.putExtra(PlaylistManager.EXTRA_AUDIOPLAYLIST_TITLES_RES_ID, R.array.playlist_titles)
				.putExtra(PlaylistManager.EXTRA_AUDIOPLAYLIST_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions)
				.putExtra(PlaylistManager.EXTRA_AUDIOPLAYLIST_TRACK_TYPES_RES_ID, R.array.playlist_track_types)
				.putExtra(PlaylistManager.EXTRA_PLAYLIST_FILENAME, PLAYLIST_FILE)
				.putExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true));
	}

	private void showPlaylist(Playlist playlist)
	{
		setTitle(playlist.title);
		tracks.clear();
		// The grid reads its own list, so a later change to the playlist shows only at the next
		// showPlaylist.
		tracks.addAll(playlist.tracks);
		adapter.notifyDataSetChanged();
	}

	/** Loads the tapped track through the audio cache; Audioplayer$16 hands back the result. */
	private void play(AudioItem item)
	{
		currentItem = item;
		// Cleared so that an earlier load's message is not shown for this one.
		errorMessage = null;
		// Each tap starts a new loader. A load still running is not cancelled and may still
		// report.
		new AudioLoader(this, cache).load(item, new Audioplayer$16(this, item));
	}

	/**
	 * Lets callers outside the activity reach the private onLoaded.
	 */
	static void onTrackLoaded(Audioplayer player, AudioItem item, LoadResult result)
	{
		player.onLoaded(item, result);
	}

	/** A loaded track goes to AudioService and the now-playing line; a failure is told in a toast. */
	private void onLoaded(AudioItem item, LoadResult result)
	{
		// Playback runs in AudioService. playingItem is set even if the file then fails to play
		// there.
		if( result.loaded )
		{
			startService(new Intent(AudioService.ACTION_PLAY, null, this, AudioService.class)
					.putExtra(AudioService.EXTRA_PATH, result.path));
			playingItem = item;
			nowPlaying.setText(getString(R.string.now_playing, item.title));
		}
		else
			Toast.makeText(this, errorMessage != null ? errorMessage : getString(R.string.could_not_load), Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.audioplayer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		if( menuItem.getItemId() == R.id.menu_track_info )
		{
			showTrackInfo();
			return true;
		}
		if( menuItem.getItemId() == R.id.menu_settings )
		{
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/** Looks up the current track's tags off the main thread while dialog 3 shows. */
	private void showTrackInfo()
	{
		// Nothing tapped yet: no dialog.
		if( currentItem == null )
			return;
		showDialog(DIALOG_LOOKING_UP);
		// cache is read on the main thread; the lookup thread gets only a path, or null when none
		// is recorded.
		String path = cache.hasEntry(currentItem.location) ? cache.getFilePath(currentItem.location) : null;
		// A new thread per request: two quick requests run two lookups, and both post back.
		new Thread(new TrackInfoLookup(currentItem, path)).start();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		if( id == DIALOG_TRACK_INFO )
		{
			// onCreateDialog builds it once, so setMessage here runs only then.
			// updateTrackInfoDialog keeps its text current afterwards.
			trackInfoDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info)
					.setMessage(trackInfoText)
					.setPositiveButton(android.R.string.ok, null)
					.create();
			return trackInfoDialog;
		}
		if( id == DIALOG_LOOKING_UP )
		{
			ProgressDialog progress = new ProgressDialog(this);
			progress.setIndeterminate(true);
			progress.setMessage(getString(R.string.looking_up_track_info));
			return progress;
		}
		return super.onCreateDialog(id);
	}

	/** The track fields are about to hold another lookup's result. */
	static void clearPendingTrackInfo(Audioplayer player)
	{
		player.trackInfoReady = false;
	}

	/** The info dialog's text, from the track fields; a dialog made before shows the new text. */
	static void updateTrackInfoDialog(Audioplayer player)
	{
		// Formats the six track fields, in this order, into the resource text.
		player.trackInfoText = player.getString(R.string.track_info_text, player.trackTitle, player.trackArtist,
				player.trackAlbum, player.trackYear, player.trackComment, player.trackLocation);
		if( player.trackInfoDialog != null )
			player.trackInfoDialog.setMessage(player.trackInfoText);
	}

	/** The now-playing line names the artist once the playing track's info is in. */
	static void refreshViews(Audioplayer player)
	{
		// The same object, not just equal contents: the info must belong to the very item that
		// plays. trackArtist must not be null once trackInfoReady is set, or isEmpty throws.
		if( player.playingItem != null && player.playingItem == player.currentItem && player.trackInfoReady
				&& !player.trackArtist.isEmpty() )
			player.nowPlaying.setText(player.getString(R.string.now_playing_by, player.playingItem.title, player.trackArtist));
	}

	/** Reads a track's tags and hands them to the main thread; the track may not be in the cache yet. */
	final class TrackInfoLookup implements Runnable
	{
		private final AudioItem item;
		private final String    path;

		TrackInfoLookup(AudioItem item, String path)
		{
			this.item = item;
			this.path = path;
		}

		@Override
		public void run()
		{
			// A recorded path whose file is not on disk is treated like no path.
			if( path == null || !new File(path).exists() )
			{
				runOnUiThread(new Audioplayer$18(Audioplayer.this, item));
				return;
			}
			try
			{
				TrackInfo info = TrackInfo.read(path);
				// The tags are read on this thread; only the hand-over runs on the main thread.
				runOnUiThread(() -> new Audioplayer$17(Audioplayer.this, item).onTrackInfo(info));
			}
			catch( IOException | RuntimeException e )
			{
				// Runtime failures are caught too, so a tag that won't parse still reaches the
				// main thread.
				runOnUiThread(new Audioplayer$19(Audioplayer.this));
			}
		}
	}

	/** The bound audio cache keeps its downloads in this player's cache file. */
	final class CacheConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			// The binder must be a LocalBinder whose service implements AudioCacheProvider;
			// anything else throws ClassCastException.
			cache = (AudioCacheProvider) ((LocalBinder<?>) binder).getService();
			// Every connect, a reconnect included, points the cache at this activity's file.
			cache.changeCache(CACHE_FILE);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Called when the service's process dies, not on unbindService.
			cache = null;
		}
	}

	final class PlaylistReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// LOADED and EXPANDED both show the current playlist.
			if( PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(intent.getAction()) )
				expandPlaylist();
			else
				showPlaylist(PlaylistManager.getCurrentPlaylist());
		}
	}

	final class TrackAdapter extends RecyclerView.Adapter<TrackHolder>
	{
		@Override
		public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_item, parent, false));
		}

		@Override
		public void onBindViewHolder(TrackHolder holder, int position)
		{
			// tracks changes only together with notifyDataSetChanged, so positions match it.
			holder.bind(tracks.get(position));
		}

		@Override
		public int getItemCount()
		{
			return tracks.size();
		}
	}

	final class TrackHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private final TextView title;
		private final TextView description;
		private AudioItem item;

		TrackHolder(View itemView)
		{
			super(itemView);
			title = itemView.findViewById(R.id.track_title);
			description = itemView.findViewById(R.id.track_description);
			itemView.setOnClickListener(this);
		}

		void bind(AudioItem item)
		{
			// A recycled holder is rebound, so a click plays the item it shows at that moment.
			this.item = item;
			title.setText(item.title);
			description.setText(item.description);
		}

		@Override
		public void onClick(View view)
		{
			play(item);
		}
	}
}
