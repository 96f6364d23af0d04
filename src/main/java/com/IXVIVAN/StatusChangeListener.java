/*
 * Callback that receives a cache key and the state it moved to.
 */
package com.IXVIVAN;

interface StatusChangeListener
{
	void onStateChanged(String key, CacheItem.CacheState state);
}
