package com.IXVIVAN;

/**
 * What the cache knows of one key: the file it is kept in, its size, its download state and whether
 * it is kept when the map is full.
 */
final class CacheItem
{
	/**
	 * READY is also what an unknown key reports.
	 */
	enum CacheState { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

	/**
	 * Empty rather than null by default: hasEntry and dropOldest test isEmpty.
	 */
	String     path = "";
	int        size;
	CacheState state = CacheState.READY;
	boolean    persistent;

	/** An item for a key that the cache does not know. */
	static CacheItem empty()
	{
		return new CacheItem();
	}
}
