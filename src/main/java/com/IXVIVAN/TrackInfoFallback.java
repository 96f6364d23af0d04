/*
 * Runnable that fills the Audioplayer's track fields with only the item's title and description,
 * leaving artist, album, genre and comment empty, then shows dialog 2.
 */
package com.IXVIVAN;

final class TrackInfoFallback implements Runnable
{
	final Audioplayer audioplayer;
	final AudioItem item;

	TrackInfoFallback(Audioplayer audioplayer, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		audioplayer.registerBroadcastReceiver();
		// Unlike TrackInfoCallback, the buffering dialog is dismissed before the fields are set.
		audioplayer.dismissBufferingDialog();
		audioplayer.currentTitle = item.title;
		audioplayer.currentArtist = "";
		audioplayer.currentAlbum = "";
		audioplayer.currentGenre = "";
		audioplayer.currentComment = "";
		audioplayer.currentDescription = item.description;
		audioplayer.setScrubbingThreshold();
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);
	}
}
