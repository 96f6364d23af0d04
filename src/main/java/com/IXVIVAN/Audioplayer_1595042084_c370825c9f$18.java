/*
 * Runs the same steps as the listener in the $17 file with a null info, filling only title and URL
 * from the item itself.
 */
package com.IXVIVAN;

// Shows the track info dialog with only the item's own fields
final class Audioplayer_1595042084_c370825c9f$18
	implements Runnable
{

	Audioplayer_1595042084_c370825c9f$18(Audioplayer_1595042084_c370825c9f player, AudioItem audioItem)
	{
		this.player = player;
		this.audioItem = audioItem;
	}

	@Override
	public final void run()
	{
		player.removeDialog(3);
		Audioplayer_1595042084_c370825c9f.clearPendingTrackInfo(player);
		player.trackTitle = audioItem.title;
		// Artist, album, genre and comment are blanked so the dialog shows no values from an
		// earlier track.
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackGenre = "";
		player.trackComment = "";
		player.trackUrl = audioItem.url;
		Audioplayer_1595042084_c370825c9f.updateTrackInfoDialog(player);
		player.trackInfoReady = true;
		Audioplayer_1595042084_c370825c9f.refreshViews(player);
		player.showDialog(2);
	}

	final Audioplayer_1595042084_c370825c9f player;
	final AudioItem audioItem;
}
