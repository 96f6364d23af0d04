/*
 * Tests PlaylistManager's load, expand, save and cancel actions through the PlaylistStatus it
 * stores in shared preferences, read back by readStatus. Some tests launch an Audioplayer. Others
 * build the service with Robolectric and call onHandleIntent themselves, so the work runs on the
 * test thread and its status can be checked right after. The playlist file is a Properties file
 * whose timestamp entry decides its age. A file under 24 hours old loads as FRESH, an older one or
 * one dated in the future is STALE, and a stale file is expanded and saved again.
 */
package com.IXVIVAN;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
	/**
	 * One hour in milliseconds, 3,600,000.
	 */
	private static final long HOUR = 3600 * 1000L;

	@Before
	public void setUp() throws Exception
	{
		Host.reset();
	}

	private static PlaylistStatus status()
	{
		return PlaylistManager.readStatus(Host.app());
	}

	/**
	 * Reads only the grid's child views, so comparing the result with the whole title array also
	 * checks that every track got a view.
	 */
	private static String[] titlesShown(Audioplayer player)
	{
		RecyclerView grid = player.findViewById(R.id.track_grid);
		String[] titles = new String[grid.getChildCount()];
		for( int i = 0; i < titles.length; i++ )
			titles[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.track_title)).getText().toString();
		return titles;
	}

	/**
	 * Rewrites only the timestamp entry and keeps the file's other properties as they were.
	 */
	private static void setFileTime(long timestamp) throws Exception
	{
		File file = Host.app().getFileStreamPath(Audioplayer.PLAYLIST_FILE);
		Properties properties = new Properties();
		try( InputStream in = new FileInputStream(file) )
		{
			properties.load(in);
		}
		properties.setProperty("timestamp", Long.toString(timestamp));
		try( OutputStream out = new FileOutputStream(file) )
		{
			properties.store(out, null);
		}
	}

	@Test
	public void firstStartExpandsAndSavesNextStartLoadsTheFile()
	{
		// With no playlist file yet, the launch expands the playlist from resources and saves it,
		// which leaves SAVED.
		ActivityController<Audioplayer> first = Host.launch();
		String[] titles = Host.app().getResources().getStringArray(R.array.playlist_titles);
		assertArrayEquals(titles, titlesShown(first.get()));
		assertEquals("Tones", first.get().getTitle().toString());
		assertEquals(PlaylistStatus.SAVED, status());
		assertTrue(Host.app().getFileStreamPath(Audioplayer.PLAYLIST_FILE).exists());

		// two columns: the third track starts the second row
		RecyclerView grid = first.get().findViewById(R.id.track_grid);
		// Two columns: the first two tracks share a row, and the third is under the first.
		View one = grid.getChildAt(0), two = grid.getChildAt(1), three = grid.getChildAt(2);
		assertEquals(one.getTop(), two.getTop());
		assertTrue(two.getLeft() > one.getLeft());
		assertEquals(one.getLeft(), three.getLeft());
		assertTrue(three.getTop() >= one.getBottom());

		first.pause().stop().destroy();
		// Clearing the in-memory playlist makes the second launch read the file, which is FRESH
		// because it was just saved.
		PlaylistManager.setCurrentPlaylist(null);
		ActivityController<Audioplayer> second = Host.launch();
		assertEquals(PlaylistStatus.FRESH, status());
		assertArrayEquals(titles, titlesShown(second.get()));
	}

	@Test
	public void aFileOlderThanADayIsStaleAndExpandedAgain() throws Exception
	{
		Host.launch().pause().stop().destroy();
		// 25 hours is past the 24-hour limit, so the next launch expands and saves again. The new
		// timestamp is about old + 25h, later than old + 24h.
		long old = System.currentTimeMillis() - 25 * HOUR;
		setFileTime(old);

		Host.launch();
		assertEquals(PlaylistStatus.SAVED, status());
		Playlist.PlaylistFile file = new Playlist.PlaylistFile();
		file.read(Host.app(), Audioplayer.PLAYLIST_FILE);
		assertTrue(file.timestamp > old + 24 * HOUR);
	}

	@Test
	public void aFileWithinADayIsFreshAndAFutureOneStale() throws Exception
	{
		Host.launch().pause().stop().destroy();
		// 23 hours is within the day, so the load is FRESH. One hour ahead of now is treated as
		// STALE.
		setFileTime(System.currentTimeMillis() - 23 * HOUR);
		// The same manager instance handles both loads.
		PlaylistManager manager = Robolectric.buildService(PlaylistManager.class).create().get();
		manager.onHandleIntent(load());
		assertEquals(PlaylistStatus.FRESH, status());

		setFileTime(System.currentTimeMillis() + HOUR);
		manager.onHandleIntent(load());
		assertEquals(PlaylistStatus.STALE, status());
	}

	private static Intent load()
	{
		return new Intent(PlaylistManager.ACTION_LOAD, null, Host.app(), PlaylistManager.class)
				.putExtra(PlaylistManager.EXTRA_PLAYLIST_FILENAME, Audioplayer.PLAYLIST_FILE);
	}

	/**
	 * Passes the resource ids of the four arrays that describe the tracks: files, titles,
	 * descriptions and types.
	 */
	private static Intent expand()
	{
		return new Intent(PlaylistManager.ACTION_EXPAND, null, Host.app(), PlaylistManager.class)
				.putExtra(PlaylistManager.EXTRA_AUDIOPLAYLIST_FILES_RES_ID, R.array.playlist_files)
				.putExtra(PlaylistManager.EXTRA_AUDIOPLAYLIST_TITLES_RES_ID, R.array.playlist_titles)
				.putExtra(PlaylistManager.EXTRA_AUDIOPLAYLIST_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions)
				.putExtra(PlaylistManager.EXTRA_AUDIOPLAYLIST_TRACK_TYPES_RES_ID, R.array.playlist_track_types);
	}

	/**
	 * The filename may be null, as for ACTION_CANCEL.
	 */
	private static Intent action(String action, String filename)
	{
		return new Intent(action, null, Host.app(), PlaylistManager.class)
				.putExtra(PlaylistManager.EXTRA_PLAYLIST_FILENAME, filename);
	}

	@Test
	public void aSavedPlaylistLoadsBackWhole()
	{
		Playlist playlist = new Playlist("id", "title");
		playlist.location = "location";
		playlist.format = "format";
		// A tab and a newline in a value must survive the save and load round trip.
		playlist.options = "options\twith\na newline";
		playlist.tracks.add(new AudioItem("http://localhost/a.wav", "A", "first", "music"));
		// A null description is saved and comes back as null.
		playlist.tracks.add(new AudioItem("http://localhost/b.wav", "B", null, "speech"));
		PlaylistManager.setCurrentPlaylist(playlist);
		PlaylistManager manager = Robolectric.buildService(PlaylistManager.class).create().get();
		manager.onHandleIntent(action(PlaylistManager.ACTION_SAVE, "saved.playlist"));
		assertEquals(PlaylistStatus.SAVED, status());

		PlaylistManager.setCurrentPlaylist(null);
		manager.onHandleIntent(action(PlaylistManager.ACTION_LOAD, "saved.playlist"));
		Playlist loaded = PlaylistManager.getCurrentPlaylist();
		assertEquals("id", loaded.id);
		assertEquals("title", loaded.title);
		assertEquals("location", loaded.location);
		assertEquals("format", loaded.format);
		assertEquals("options\twith\na newline", loaded.options);
		assertNull(loaded.metadata);
		assertEquals(2, loaded.tracks.size());
		AudioItem b = loaded.tracks.get(1);
		assertEquals("http://localhost/b.wav", b.location);
		assertEquals("B", b.title);
		assertNull(b.description);
		assertEquals("speech", b.type);
	}

	@Test
	public void cancelEndsALoadOrAnExpansion()
	{
		Host.launch().pause().stop().destroy();
		PlaylistManager loader = Robolectric.buildService(PlaylistManager.class).create().get();
		// The cancel arrives through onStartCommand before the load is handled, so the load ends
		// as CANCELLED_LOADING.
		loader.onStartCommand(action(PlaylistManager.ACTION_CANCEL, null), 0, 1);
		loader.onHandleIntent(load());
		assertEquals(PlaylistStatus.CANCELLED_LOADING, status());

		// The expansion works on this current playlist; once cancelled, its tracks stay empty.
		PlaylistManager.setCurrentPlaylist(new Playlist("tones", "Tones"));
		PlaylistManager expander = Robolectric.buildService(PlaylistManager.class).create().get();
		expander.onStartCommand(action(PlaylistManager.ACTION_CANCEL, null), 0, 1);
		expander.onHandleIntent(expand());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
		assertTrue(PlaylistManager.getCurrentPlaylist().tracks.isEmpty());
	}

	@Test
	public void savingWithoutAPlaylistOrANameFails()
	{
		PlaylistManager manager = Robolectric.buildService(PlaylistManager.class).create().get();
		PlaylistManager.setCurrentPlaylist(null);
		// With no current playlist, saving fails with ERROR_SAVING.
		manager.onHandleIntent(action(PlaylistManager.ACTION_SAVE, "saved.playlist"));
		assertEquals(PlaylistStatus.ERROR_SAVING, status());

		PlaylistManager.setCurrentPlaylist(new Playlist("tones", "Tones"));
		// An empty filename fails too. No file was written by either attempt, as the check of
		// saved.playlist shows.
		manager.onHandleIntent(action(PlaylistManager.ACTION_SAVE, ""));
		assertEquals(PlaylistStatus.ERROR_SAVING, status());
		assertFalse(Host.app().getFileStreamPath("saved.playlist").exists());
	}

	@Test
	public void statusQuestionsAnswerFromTheStoredStatus()
	{
		Context app = Host.app();
		// UNKNOWN is the status while nothing is stored.
		assertEquals(PlaylistStatus.UNKNOWN, status());
		String[] stored = { "LOADING", "EXPANDING", "SAVING", "SAVED" };
		// Columns are isExpanding, isLoadingOrExpanding and isSavingOrExpanding. LOADING gives
		// false, true, false; EXPANDING gives true for all three; SAVING is true only for the
		// third; SAVED is false for all three.
		boolean[][] answers = { { false, true, false }, { true, true, true }, { false, false, true }, { false, false, false } };
		for( int i = 0; i < stored.length; i++ )
		{
			// commit writes the status at once, so readStatus sees it on the next line.
			app.getSharedPreferences(PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("STATUS", stored[i]).commit();
			assertEquals(PlaylistStatus.valueOf(stored[i]), status());
			assertEquals(answers[i][0], PlaylistManager.isExpanding(Host.app()));
			assertEquals(answers[i][1], PlaylistManager.isLoadingOrExpanding(Host.app()));
			assertEquals(answers[i][2], PlaylistManager.isSavingOrExpanding(Host.app()));
		}
	}
}
