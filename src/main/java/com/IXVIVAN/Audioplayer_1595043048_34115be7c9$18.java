/*
 * Fills the player's track fields from the audio item alone, with empty artist, album, genre and
 * comment, then follows the same steps as the info listener.
 */
package com.IXVIVAN;

final class Audioplayer_1595043048_34115be7c9$18 implements Runnable
{
	final Audioplayer_1595043048_34115be7c9 activity;
	final AudioItem item;

	Audioplayer_1595043048_34115be7c9$18(Audioplayer_1595043048_34115be7c9 player, AudioItem audioitem)
	{
		activity = player;
		item = audioitem;
	}


	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audioplayer_1595043048_34115be7c9.clearPendingTrackInfo(activity);
		// Only title and description are known here, both taken from the audio item.
		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackDescription = item.description;
		Audioplayer_1595043048_34115be7c9.updateTrackInfoDialog(activity);
		activity.trackInfoAvailable = true;
		Audioplayer_1595043048_34115be7c9.refreshViews(activity);
		activity.showDialog(2);
	}
}
