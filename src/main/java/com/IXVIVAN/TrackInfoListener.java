package com.IXVIVAN;

/**
 * Is handed what the lookup found in a track's file; null when the file has no tags.
 */
interface TrackInfoListener
{
	void onTrackInfo(TrackInfo trackInfo);
}
