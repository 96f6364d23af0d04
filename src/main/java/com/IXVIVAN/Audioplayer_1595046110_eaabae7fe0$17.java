package com.IXVIVAN;

final class Audioplayer_1595046110_eaabae7fe0$17 implements TrackInfoListener {

	final Audioplayer_1595046110_eaabae7fe0 this$0;
	final AudioItem audioItem;

	Audioplayer_1595046110_eaabae7fe0$17(Audioplayer_1595046110_eaabae7fe0 Audioplayer_1595046110_eaabae7fe0,
			AudioItem audioItem) {
		this.this$0 = Audioplayer_1595046110_eaabae7fe0;
		this.audioItem = audioItem;
	}

	@Override
	public void onTrackInfo(final TrackInfo trackInfo) {
		// Removes dialog 3 before showing dialog 2, so it does not remain on screen under the
		// track info.
		this$0.removeDialog(3);
		this$0.finishTrackInfoRequest();
		// The title and description always come from the audio item, even when track info was
		// found.
		this$0.trackTitle =
				audioItem.title;
		if (trackInfo != null) {
			this$0.trackArtist = trackInfo.artist;
			this$0.trackAlbum = trackInfo.album;
			this$0.trackYear = trackInfo.year;
		} else {
			// With no track info the fields are blanked, so values from an earlier track are not
			// shown.
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackYear = "";
		}
		this$0.trackComment = "";
		this$0.trackDescription =
				audioItem.description;
		this$0.updateTrackInfoDialog();
		this$0.trackInfoShown = true;
		// Refreshed after trackInfoShown is set so the player state takes the shown dialog into
		// account.
		this$0.refreshPlayerState();
		this$0.showDialog(2);
	}
}
