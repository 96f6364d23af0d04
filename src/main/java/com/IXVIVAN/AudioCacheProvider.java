package com.IXVIVAN;

/**
 * What the player asks of the audio cache (AudioCacheService, reached through its LocalBinder).
 */
interface AudioCacheProvider
{
	/** Makes the named cache file the current one: its map is loaded and later downloads go into it. */
	void changeCache(String fileName);

	/** Starts the download of the URI unless its file is in the cache; false without a connection. */
	boolean requestDownload(String uri);

	/** Whether a file path is recorded for the key. */
	boolean hasEntry(String key);

	/**
	 * Meant for keys where hasEntry is true; the key is the track's location.
	 */
	String getFilePath(String key);
}
