/*
 * Receives fetched track info and copies it onto the Audioplayer's current-track fields, using
 * empty strings when the result is null, then shows dialog 2 in place of dialog 3.
 */
package com.IXVIVAN;

final class TrackInfoCallback implements TrackInfoListener
{
	final Audioplayer audioplayer;
	final AudioItem item;

	TrackInfoCallback(Audioplayer audioplayer, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfoReady(TrackInfo result)
	{
		audioplayer.removeDialog(3);
		audioplayer.registerBroadcastReceiver();
		audioplayer.currentTitle = item.title;
		if(result != null)
		{
			audioplayer.currentArtist = result.artist;
			audioplayer.currentAlbum = result.album;
			audioplayer.currentGenre = result.genre;
		}
		else
		{
			audioplayer.currentArtist = "";
			audioplayer.currentAlbum = "";
			audioplayer.currentGenre = "";
		}
		// The comment field is cleared on both paths, because TrackInfo supplies no value for it
		// here.
		audioplayer.currentComment = "";
		audioplayer.currentDescription = item.description;
		audioplayer.setScrubbingThreshold();
		audioplayer.showingTrackInfo = true;
		audioplayer.dismissBufferingDialog();
		audioplayer.showDialog(2);
	}
}
