package com.IXVIVAN;

// Shows the track info dialog with only the item's own fields
final class Audioplayer_1595042084_c370825c9f$18
	implements Runnable
{

	Audioplayer_1595042084_c370825c9f$18(Audioplayer_1595042084_c370825c9f arg1, AudioItem audiotem1)
	{
		super();
		this$0 = arg1;
		audiotem = audiotem1;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1595042084_c370825c9f.access$4500(this$0);
		// Same fields as the info listener, but artist, album and genre are always empty.
		this$0.trackTitle = audiotem.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackGenre = "";
		this$0.trackComment = "";
		this$0.trackUrl = audiotem.url;
		Audioplayer_1595042084_c370825c9f.access$4300(this$0);
		this$0.trackInfoReady = true;
		Audioplayer_1595042084_c370825c9f.access$4700(this$0);
		this$0.showDialog(2);
	}

	final Audioplayer_1595042084_c370825c9f this$0;
	final AudioItem audiotem;
}
