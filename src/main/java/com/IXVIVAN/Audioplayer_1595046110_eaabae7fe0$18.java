package com.IXVIVAN;

final class Audioplayer_1595046110_eaabae7fe0$18 implements Runnable {

	final Audioplayer_1595046110_eaabae7fe0 this$0;
	final AudioItem audioItem;

	Audioplayer_1595046110_eaabae7fe0$18(Audioplayer_1595046110_eaabae7fe0 Audioplayer_1595046110_eaabae7fe0,
			AudioItem audioItem) {
		this.this$0 = Audioplayer_1595046110_eaabae7fe0;
		this.audioItem = audioItem;
	}

	@Override
	public void run() {
		this$0.removeDialog(3);
		this$0.finishTrackInfoRequest();
		this$0.trackTitle =
				audioItem.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackYear = "";
		this$0.trackComment = "";
		this$0.trackDescription =
				audioItem.description;
		this$0.updateTrackInfoDialog();
		this$0.trackInfoShown = true;
		this$0.refreshPlayerState();
		this$0.showDialog(2);
	}
}
