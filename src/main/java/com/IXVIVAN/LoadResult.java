package com.IXVIVAN;

/**
 * How loading a track ended: whether its audio is at hand, and the local file that holds it.
 */
final class LoadResult
{
	/**
	 * Both fields are fixed at construction, and nothing here checks that path names an existing
	 * file.
	 */
	final boolean loaded;
	final String  path;

	LoadResult(boolean loaded, String path)
	{
		this.loaded = loaded;
		this.path = path;
	}
}
