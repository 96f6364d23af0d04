/*
 * Fills the player's track fields for one audio item from the metadata a lookup returns, then
 * removes dialog 3, ends the request and shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595046110_eaabae7fe0$17 implements TrackInfoListener {

	final Audioplayer_1595046110_eaabae7fe0 player;
	final AudioItem audioItem;

	Audioplayer_1595046110_eaabae7fe0$17(Audioplayer_1595046110_eaabae7fe0 player,
			AudioItem audioItem) {
		this.player = player;
		this.audioItem = audioItem;
	}

	@Override
	public void onTrackInfo(final TrackInfo trackInfo) {
		player.removeDialog(3);
		player.finishTrackInfoRequest();
		// Title and description come from the audio item, not from trackInfo.
		player.trackTitle =
				audioItem.title;
		// A null trackInfo clears artist, album and year to empty strings instead of leaving the
		// previous track's values.
		if (trackInfo != null) {
			player.trackArtist = trackInfo.artist;
			player.trackAlbum = trackInfo.album;
			player.trackYear = trackInfo.year;
		} else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		player.trackComment = "";
		player.trackDescription =
				audioItem.description;
		player.updateTrackInfoDialog();
		player.trackInfoShown = true;
		player.refreshPlayerState();
		player.showDialog(2);
	}
}
