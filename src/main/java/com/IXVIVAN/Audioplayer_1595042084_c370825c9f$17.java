package com.IXVIVAN;

// Fills in the track info fields and shows the track info dialog
final class Audioplayer_1595042084_c370825c9f$17 implements TrackInfoListener
	{

		Audioplayer_1595042084_c370825c9f$17(Audioplayer_1595042084_c370825c9f arg1, AudioItem audiotem1)
		{
			super();
			this$0 = arg1;
			audiotem = audiotem1;
		}

		@Override
		public final void onInfoLoaded(TrackInfo TrackInfo1)
		{
			this$0.removeDialog(3);
			Audioplayer_1595042084_c370825c9f.access$4500(this$0);
			this$0.trackTitle = audiotem.title;
			// A null result still shows the dialog, with the title and URL from the item and empty
			// artist, album and genre.
			if (TrackInfo1 != null)
			{
				this$0.trackArtist = TrackInfo1.artist;
				this$0.trackAlbum = TrackInfo1.album;
				this$0.trackGenre = TrackInfo1.genre;
			} else
			{
				this$0.trackArtist = "";
				this$0.trackAlbum = "";
				this$0.trackGenre = "";
			}
			this$0.trackComment = "";
			this$0.trackUrl = audiotem.url;
			Audioplayer_1595042084_c370825c9f.access$4300(this$0);
			// The ready flag is set only after every field is filled, just before the dialog is
			// shown.
			this$0.trackInfoReady = true;
			Audioplayer_1595042084_c370825c9f.access$4700(this$0);
			this$0.showDialog(2);
		}

		final Audioplayer_1595042084_c370825c9f this$0;
		final AudioItem audiotem;
	}
