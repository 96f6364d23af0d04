/*
 * Tests the track info menu item. It first shows a ProgressDialog with id 3 while it reads the
 * playing track's tags, then a dialog with id 2. That dialog's message lists Title, Artist, Album,
 * Year and Comment, one per line, with Location last. A tag the file lacks or can't give stays
 * empty after its label. A failed lookup shows a toast and no info dialog. Tracks come from
 * stubs/content; positions 0, 1 and 2 are morning, noon and evening.
 */
package com.IXVIVAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
	private Audioplayer player;

	@Before
	public void setUp() throws Exception
	{
		Host.reset();
		ContentServer.serve(new File("stubs/content"));
		player = Host.launch().get();
	}

	private void tap(int position)
	{
		Host.tap(player, position);
		Host.run();
	}

	/** Track info from the menu: dialog 3 while it looks, then the message of dialog 2. */
	private String trackInfo()
	{
		shadowOf(player).clickMenuItem(R.id.menu_track_info);
		Dialog looking = shadowOf(player).getDialogById(3);
		assertTrue(looking instanceof ProgressDialog);
		// Runs the app's work until the progress dialog is removed, which ends the lookup.
		Host.runUntil(() -> shadowOf(player).getDialogById(3) == null);
		assertFalse(looking.isShowing());
		Dialog info = shadowOf(player).getDialogById(2);
		assertTrue(info.isShowing());
		return ((TextView) info.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void trackInfoShowsTheTagsOfThePlayingTrack()
	{
		tap(0);
		// Comment is empty even though the other tags are present.
		assertEquals("Title: Morning tone\nArtist: Tone Generator\nAlbum: Three Tones\nYear: 2026\nComment: \n"
				+ "Location: " + ContentServer.url("morning.wav"), trackInfo());
		// After the lookup, the now-playing line also names the artist.
		assertEquals("Now playing: Morning tone by Tone Generator",
				((TextView) player.findViewById(R.id.now_playing)).getText().toString());

		// Dismissed so the next lookup starts with no info dialog showing.
		shadowOf(player).getDialogById(2).dismiss();
		tap(1);
		assertEquals("Title: Noon tone\nArtist: Tone Generator\nAlbum: Three Tones\nYear: 2026\nComment: \n"
				+ "Location: " + ContentServer.url("noon.wav"), trackInfo());
	}

	@Test
	public void aTrackWithoutTagsShowsTitleAndLocation()
	{
		tap(2);
		// Evening has no tags, so only the playlist title and the location are filled in.
		assertEquals("Title: Evening tone\nArtist: \nAlbum: \nYear: \nComment: \nLocation: "
				+ ContentServer.url("evening.wav"), trackInfo());
	}

	@Test
	public void aTrackNotInTheCacheShowsTheFallback()
	{
		// Without a connection, noon is never downloaded, so the dialog falls back to the playlist
		// title and location.
		shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tap(1);
		assertEquals("Title: Noon tone\nArtist: \nAlbum: \nYear: \nComment: \nLocation: "
				+ ContentServer.url("noon.wav"), trackInfo());
	}

	@Test
	public void aFailedLookupShowsTheToast()
	{
		tap(0);
		String path = Host.service(AudioCacheService.class).get().getFilePath(ContentServer.url("morning.wav"));
		// Makes the retriever throw for the cached morning file, so the lookup fails.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("unreadable"));
		shadowOf(player).clickMenuItem(R.id.menu_track_info);
		Dialog looking = shadowOf(player).getDialogById(3);
		Host.runUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
		assertFalse(looking.isShowing());
		// The failure creates no info dialog at all.
		assertNull(shadowOf(player).getDialogById(2));
	}
}
