/*
 * Drives AudioCacheService under Robolectric through Host, against ContentServer serving copies of
 * the stub audio files from a temporary folder. Each test requests downloads, deletions, loads or
 * saves by method or by intent, runs the host until it is quiet, then checks item states, files,
 * the saved cache file, local broadcasts and that no notification stays up.
 */
package com.IXVIVAN;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest
{
	/**
	 * Tests append an action name such as DELETED or LOADED to this prefix before recording.
	 */
	private static final String BROADCAST = "com.IXVIVAN.AudioCache.broadcast.";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception
	{
		// Reset first, so the last test's live services and static maps are gone; launch binds
		// AudioCacheService, so get() returns the instance the player is bound to.
		Host.reset();
		ContentServer.serveCopy(folder.getRoot());
		Host.launch();
		cache = Host.service(AudioCacheService.class).get();
	}

	/**
	 * The uri may be null for actions that name no source.
	 */
	private static Intent action(String action, String uri)
	{
		return new Intent("com.IXVIVAN.AudioCache.action." + action, null, Host.app(), AudioCacheService.class)
				.putExtra(AudioCacheService.EXTRA_FROM_URI, uri);
	}

	@Test
	public void aDownloadLandsInTheCacheAndIsKnownAfterANewStart() throws Exception
	{
		String key = ContentServer.url("morning.wav");
		assertTrue(cache.requestDownload(key));
		Host.run();
		CacheItem item = cache.getItem(key);
		assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
		assertTrue(item.persistent);
		File file = new File(item.path);
		assertEquals(cache.getCacheDirectory(), file.getParent());
		assertArrayEquals(Files.readAllBytes(new File("stubs/content/morning.wav").toPath()), Files.readAllBytes(file.toPath()));
		assertTrue(Host.app().getFileStreamPath(Audioplayer.CACHE_FILE).exists());
		assertEquals(0, Host.notifications());

		// Recording starts just before the repeat request, so the first broadcast caught is its
		// ALREADY_IN_CACHE, carrying the existing path.
		List<Intent> already = Host.record(BROADCAST + "ALREADY_IN_CACHE");
		assertTrue(cache.requestDownload(key));
		Host.run();
		assertEquals(item.path, already.get(0).getStringExtra(AudioCacheService.EXTRA_TO_PATH));
		assertEquals(0, Host.notifications());

		// Reset clears the static maps but keeps the saved file, so the new instance must learn
		// the key from disk.
		Host.reset();
		Host.launch();
		AudioCacheService again = Host.service(AudioCacheService.class).get();
		assertNotSame(cache, again);
		assertTrue(again.hasEntry(key));
		assertEquals(item.path, again.getFilePath(key));
	}

	@Test
	public void aMissingFileAHtmlAnswerOrNoConnectionEndsTheDownload() throws Exception
	{
		// Written after setUp's copy, so the server answers it as text/html.
		Files.write(new File(folder.getRoot(), "page.html").toPath(), "<html>moved</html>".getBytes());
		List<Intent> errors = Host.record(FileDownloader.BROADCAST_ERROR);
		String missing = ContentServer.url("missing.wav");
		String page = ContentServer.url("page.html");
		cache.requestDownload(missing);
		cache.requestDownload(page);
		Host.run();
		assertEquals(CacheItem.CacheState.ERROR, cache.getItem(missing).state);
		assertEquals(CacheItem.CacheState.ERROR, cache.getItem(page).state);
		// The test expects the errors in request order: 404 first, then the HTML type.
		assertTrue(errors.get(0).getStringExtra(AudioCacheService.ERROR_MESSAGE_KEY).contains("404"));
		assertTrue(errors.get(1).getStringExtra(AudioCacheService.ERROR_MESSAGE_KEY).contains("text/html"));
		assertFalse(new File(cache.getFilePath(page)).exists());
		assertEquals(0, Host.notifications());

		// With no active network the request is refused and leaves no entry.
		shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		String noon = ContentServer.url("noon.wav");
		assertFalse(cache.requestDownload(noon));
		Host.run();
		assertFalse(cache.hasEntry(noon));
		assertEquals(0, Host.notifications());
	}

	@Test
	public void aCancelledDownloadEndsCancelled()
	{
		String key = ContentServer.url("noon.wav");
		// The server sends 1024 bytes and then waits, so the cancel reaches a running download;
		// the gate is opened only afterwards.
		CountDownLatch gate = ContentServer.hold("noon.wav");
		cache.requestDownload(key);
		Host.deliver();
		cache.cancelDownload(key);
		Host.deliver();
		gate.countDown();
		Host.run();
		assertEquals(CacheItem.CacheState.CANCELLED, cache.getItem(key).state);
		assertFalse(new File(cache.getFilePath(key)).exists());
		assertEquals(0, Host.notifications());
	}

	@Test
	public void aCachedFileCanBeDeleted()
	{
		String key = ContentServer.url("morning.wav");
		cache.requestDownload(key);
		Host.run();
		File file = new File(cache.getFilePath(key));
		List<Intent> deleted = Host.record(BROADCAST + "DELETED");

		assertTrue(cache.deleteCachedFile(key));
		// The deletion finishes later, so the host runs until DELETED arrives.
		Host.runUntil(() -> !deleted.isEmpty());
		assertFalse(file.exists());
		assertEquals(key, deleted.get(0).getStringExtra(AudioCacheService.EXTRA_FROM_URI));
		assertFalse(cache.getItem(key).persistent);
	}

	@Test
	public void anotherCacheFileIsMergedDeletedAndNotTriedAgain() throws Exception
	{
		String key = ContentServer.url("evening.wav");
		AudioCacheMap other = new AudioCacheMap(16, null);
		other.setPath(key, "/elsewhere/evening.wav");
		other.setPersistent(key, true);
		other.setState(key, CacheItem.CacheState.DOWNLOADED);
		other.write(Host.app(), "other.cache");

		cache.loadAndMerge("other.cache");
		// The merge is done once the other file has been deleted; the entry keeps that map's path.
		Host.runUntil(() -> !Host.app().getFileStreamPath("other.cache").exists());
		assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(key).state);
		assertEquals("/elsewhere/evening.wav", cache.getFilePath(key));

		// Merging the now missing file starts no service.
		cache.loadAndMerge("other.cache");
		assertNull(shadowOf(Host.app()).peekNextStartedService());
	}

	@Test
	public void aDownloadForAnotherCacheFileIsRecordedThere() throws Exception
	{
		String key = ContentServer.url("evening.wav");
		CountDownLatch gate = ContentServer.hold("evening.wav");
		List<Intent> downloaded = Host.record(BROADCAST + "DOWNLOADED");
		cache.requestDownload(key);
		Host.deliver();
		// The held download ends after the switch; it must be recorded in the first file and not
		// tracked by the new map.
		cache.changeCache("second.cache");
		gate.countDown();
		Host.run();

		assertEquals(key, downloaded.get(0).getStringExtra(AudioCacheService.EXTRA_FROM_URI));
		AudioCacheMap first = AudioCacheMap.read(Host.app(), Audioplayer.CACHE_FILE);
		assertEquals(CacheItem.CacheState.DOWNLOADED, first.getItem(key).state);
		assertTrue(new File(first.getFilePath(key)).exists());
		assertFalse(cache.isTracked(key));
		assertEquals(0, Host.notifications());
	}

	@Test
	public void aChangeWhileTheMapIsBeingSavedIsSavedByTheNextSave() throws Exception
	{
		String key = ContentServer.url("noon.wav");
		cache.requestDownload(key);
		Host.run();
		Host.app().startService(action("SAVE_CACHE", null));
		Host.deliver();
		// the saver writes the map; its SAVED waits on the main looper
		Host.idleBackground();
		Thread.sleep(5);
		cache.setState(key, CacheItem.CacheState.READY);
		Host.run();

		// The READY made mid-save must still count as a change, or this save would be skipped and
		// the file would keep the older state.
		Host.app().startService(action("SAVE_CACHE", null).putExtra("com.IXVIVAN.extra.ONLY_IF_CHANGED", true));
		Host.run();
		assertEquals(CacheItem.CacheState.READY, AudioCacheMap.read(Host.app(), Audioplayer.CACHE_FILE).getItem(key).state);
	}

	@Test
	public void anotherCacheFileLoadsAgainOnRequest() throws Exception
	{
		// An empty map; two loads by intent must give two LOADED broadcasts.
		new AudioCacheMap(16, null).write(Host.app(), "other.cache");
		List<Intent> loaded = Host.record(AudioCacheLoader.BROADCAST_LOADED);
		for( int i = 0; i < 2; i++ )
		{
			Host.app().startService(action("LOAD_CACHE", null).putExtra(AudioCacheService.EXTRA_FILENAME, "other.cache"));
			Host.run();
		}
		assertEquals(2, loaded.size());
	}

	@Test
	public void theServiceTakesItsActionsByIntent() throws Exception
	{
		String key = ContentServer.url("noon.wav");
		Host.app().startService(action("DOWNLOAD", key));
		Host.run();
		File file = new File(cache.getFilePath(key));
		assertTrue(file.exists());

		File saved = Host.app().getFileStreamPath(Audioplayer.CACHE_FILE);
		// Deleting the saved file first proves that SAVE_CACHE wrote it again.
		assertTrue(saved.delete());
		Host.app().startService(action("SAVE_CACHE", null));
		Host.run();
		assertTrue(AudioCacheMap.read(Host.app(), Audioplayer.CACHE_FILE).hasEntry(key));

		List<Intent> loaded = Host.record(BROADCAST + "LOADED");
		Host.app().startService(action("LOAD_CACHE", null));
		Host.run();
		assertEquals(Audioplayer.CACHE_FILE, loaded.get(0).getStringExtra(AudioCacheService.EXTRA_FILENAME));

		Host.app().startService(action("DELETE", key));
		Host.runUntil(() -> !file.exists());
	}
}
