package com.IXVIVAN;

final class Audioplayer_1595039192_a7aef41b61$17 implements TrackInfoListener
{
 final Audioplayer_1595039192_a7aef41b61 this$0;
 final AudioItem item;

 Audioplayer_1595039192_a7aef41b61$17(Audioplayer_1595039192_a7aef41b61 this$0, AudioItem item)
 {
   this.this$0 = this$0;
   this.item = item;
 }

 @Override
 public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before the track details are filled in, and dialog 2 is shown only
		// after trackInfoReady is set.
		this$0.removeDialog(3);
		Audioplayer_1595039192_a7aef41b61.access$4500(this$0);
		this$0.trackTitle = item.title;
		if (trackInfo != null) {
			this$0.trackArtist = trackInfo.artist;
			this$0.trackAlbum = trackInfo.album;
			this$0.trackGenre = trackInfo.genre;
		} else {
			// With no track info, the artist, album and genre fields are cleared rather than
			// keeping the previous track's values.
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackGenre = "";
		}

		this$0.trackNotes = "";
		this$0.trackUrl = item.url;
		Audioplayer_1595039192_a7aef41b61.access$4300(this$0);

		this$0.trackInfoReady = true;

		Audioplayer_1595039192_a7aef41b61.access$4700(this$0);
		this$0.showDialog(2);
	}
}
