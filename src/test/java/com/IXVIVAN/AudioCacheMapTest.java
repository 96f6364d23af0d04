/*
 * Checks that an AudioCacheMap made full at two entries drops its oldest entry that is not
 * persistent when a third key arrives, deletes that entry's file and reports the deletion.
 */
package com.IXVIVAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest
{
	@Test
	public void aFullMapDropsItsOldestItemThatIsNotPersistent() throws Exception
	{
		List<String> deleted = new ArrayList<>();
		// The listener records each deletion as its key and success flag, so the last assertion
		// proves one call, for b, that succeeded.
		AudioCacheMap map = new AudioCacheMap(2, (from, to, success) -> deleted.add(from + " " + success));
		File dir = new File(map.getDirectory());
		dir.mkdirs();
		File kept = new File(map.createPath("a"));
		File dropped = new File(map.createPath("b"));
		assertTrue(kept.createNewFile());
		assertTrue(dropped.createNewFile());
		map.setPath("a", kept.getPath());
		map.setPersistent("a", true);
		map.setPath("b", dropped.getPath());

		// The third key overflows the map of two; a is persistent, so b is the entry dropped.
		map.setState("c", CacheItem.CacheState.QUEUED);
		assertTrue(map.isTracked("a"));
		assertFalse(map.isTracked("b"));
		assertTrue(map.isTracked("c"));
		assertFalse(dropped.exists());
		assertTrue(kept.exists());
		assertEquals(List.of("b true"), deleted);
	}
}
