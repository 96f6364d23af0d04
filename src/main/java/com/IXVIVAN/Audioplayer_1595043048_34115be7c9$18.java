package com.IXVIVAN;

final class Audioplayer_1595043048_34115be7c9$18 implements Runnable
{
	final Audioplayer_1595043048_34115be7c9 activity;
	final AudioItem val$a;

	Audioplayer_1595043048_34115be7c9$18(Audioplayer_1595043048_34115be7c9 audioplayer_1595043048_34115be7c9, AudioItem audioitem)
	{
		activity = audioplayer_1595043048_34115be7c9;
		val$a = audioitem;
	}


	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audioplayer_1595043048_34115be7c9.access$4500(activity);
		activity.trackTitle = val$a.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackDescription = val$a.description;
		Audioplayer_1595043048_34115be7c9.access$4300(activity);
		activity.trackInfoAvailable = true;
		Audioplayer_1595043048_34115be7c9.access$4700(activity);
		activity.showDialog(2);
	}
}
