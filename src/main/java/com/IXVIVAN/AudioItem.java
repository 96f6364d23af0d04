package com.IXVIVAN;

/**
 * One entry of a playlist: where its audio is, and what the grid and the info dialog show of it.
 */
final class AudioItem
{
	/**
	 * The download URI; it is also the key under which the cache knows the track.
	 */
	final String location;
	final String title;
	final String description;
	final String type;

	AudioItem(String location, String title, String description, String type)
	{
		this.location = location;
		this.title = title;
		this.description = description;
		this.type = type;
	}
}
