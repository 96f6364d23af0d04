/*
 * Tests, under Robolectric, that tapping a track in the player's grid gets it downloaded and
 * played by AudioService, and how a failure reaches the screen instead. Each test starts from
 * Host.reset(), serves the temporary folder's files through ContentServer and launches an
 * Audioplayer. It then taps a grid position and calls Host.run() before checking
 * AudioService.player, the now_playing text or the latest toast. Positions 0, 1 and 2 are the
 * morning, noon and evening tones.
 */
package com.IXVIVAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
	/**
	 * A new folder for each test, so deleting a file in one test leaves the others' content whole.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Audioplayer player;

	@Before
	public void setUp() throws Exception
	{
		Host.reset();
		// The served files sit in this folder: deleting noon.wav there makes the server answer 404
		// for it.
		ContentServer.serveCopy(folder.getRoot());
		player = Host.launch().get();
	}

	private String nowPlaying()
	{
		// Empty while nothing plays, as a failed tap leaves it.
		return ((TextView) player.findViewById(R.id.now_playing)).getText().toString();
	}

	@Test
	public void aTappedTrackIsDownloadedThenPlayedAndAgainWithoutDownload()
	{
		// The list grows by one for each FileDownloader.BROADCAST_DOWNLOADING broadcast, so its
		// size counts the downloads started.
		List<Intent> downloads = Host.record(FileDownloader.BROADCAST_DOWNLOADING);
		Host.tap(player, 0);
		Host.run();
		assertEquals(1, downloads.size());
		// The cache maps the track's URL to a local path; the file existing there shows the
		// download landed in the cache.
		String path = Host.service(AudioCacheService.class).get().getFilePath(ContentServer.url("morning.wav"));
		assertTrue(new File(path).exists());
		// The player's source is the cached file, not the URL.
		assertEquals(DataSource.toDataSource(path), shadowOf(AudioService.player).getDataSource());
		assertTrue(AudioService.player.isPlaying());
		assertEquals("Now playing: Morning tone", nowPlaying());

		// Noon adds the second download; tapping morning again must not add a third: 1 after
		// morning, 2 after noon, still 2 after morning again, which is then played from the same
		// cached path.
		Host.tap(player, 1);
		Host.run();
		assertEquals("Now playing: Noon tone", nowPlaying());
		Host.tap(player, 0);
		Host.run();
		assertEquals(2, downloads.size());
		assertEquals(DataSource.toDataSource(path), shadowOf(AudioService.player).getDataSource());
		assertEquals("Now playing: Morning tone", nowPlaying());
	}

	@Test
	public void anotherPlaylistStopsWhatPlays()
	{
		Host.tap(player, 0);
		Host.run();
		AudioService.onPlaylistExpanded(new Playlist("tones", "Tones"));
		assertTrue(AudioService.player.isPlaying());
		// Expanding the same playlist keeps the track playing, but loading a different one
		// releases the player.
		AudioService.onPlaylistLoaded(new Playlist("other", "Other"));
		assertNull(AudioService.player);
	}

	@Test
	public void aFileThatTheServerLacksShowsItsMessage()
	{
		assertTrue(new File(folder.getRoot(), "noon.wav").delete());
		Host.tap(player, 1);
		Host.run();
		// The server's status line is passed through to the toast.
		assertEquals("The server answered 404 Not Found", ShadowToast.getTextOfLatestToast());
		assertNull(AudioService.player);
		assertEquals("", nowPlaying());
	}

	@Test
	public void withoutAConnectionTheToastSaysSo()
	{
		// No active network, so the tap fails before any download starts.
		shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Host.tap(player, 0);
		Host.run();
		assertEquals("No connection", ShadowToast.getTextOfLatestToast());
		assertNull(AudioService.player);
	}

	@Test
	public void aCancelledDownloadPlaysNothing()
	{
		// The latch holds the evening download open, so the cancel lands while it is in flight.
		// The gate opens only after cancelDownload, so the download cannot finish first.
		CountDownLatch gate = ContentServer.hold("evening.wav");
		Host.tap(player, 2);
		Host.deliver();
		Host.service(AudioCacheService.class).get().cancelDownload(ContentServer.url("evening.wav"));
		Host.deliver();
		gate.countDown();
		Host.run();
		assertEquals("Could not load the track", ShadowToast.getTextOfLatestToast());
		assertNull(AudioService.player);
	}
}
