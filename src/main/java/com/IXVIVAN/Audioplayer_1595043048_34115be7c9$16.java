package com.IXVIVAN;

final class Audioplayer_1595043048_34115be7c9$16 implements ItemResolver.Callback
{
	final Audioplayer_1595043048_34115be7c9 activity;
	final AudioItem val$a;

	Audioplayer_1595043048_34115be7c9$16(Audioplayer_1595043048_34115be7c9 audioplayer_1595043048_34115be7c9, AudioItem audioitem)
	{
		activity = audioplayer_1595043048_34115be7c9;
		val$a = audioitem;
	}


	@Override
	public final void onItemResolved(LoadResult loadresult)
	{
		Audioplayer_1595043048_34115be7c9.access$2900(activity, val$a, loadresult);
	}

	@Override
	public final void onErrorMessage(String s, int i)
	{
		// Only codes -3 and -1 keep their message for the activity; all other codes are ignored.
		if(i != -3 && i != -1)
		{
			return;
		} else
		{
			activity.lastErrorMessage = s;
			return;
		}
	}
}
