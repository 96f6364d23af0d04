/*
 * Runs the same steps as the metadata listener but with no metadata: the track dialog shows only
 * the audio item's title and description.
 */
package com.IXVIVAN;

final class Audioplayer_1595046110_eaabae7fe0$18 implements Runnable {

	final Audioplayer_1595046110_eaabae7fe0 player;
	final AudioItem audioItem;

	Audioplayer_1595046110_eaabae7fe0$18(Audioplayer_1595046110_eaabae7fe0 player,
			AudioItem audioItem) {
		this.player = player;
		this.audioItem = audioItem;
	}

	@Override
	public void run() {
		player.removeDialog(3);
		player.finishTrackInfoRequest();
		player.trackTitle =
				audioItem.title;
		// Empty strings overwrite any values left from an earlier track.
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		player.trackComment = "";
		player.trackDescription =
				audioItem.description;
		player.updateTrackInfoDialog();
		player.trackInfoShown = true;
		player.refreshPlayerState();
		player.showDialog(2);
	}
}
