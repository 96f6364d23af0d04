package com.IXVIVAN;

final class Audioplayer_1595042084_c370825c9f$16 implements AudioLoader.Callback
	{

		Audioplayer_1595042084_c370825c9f$16(Audioplayer_1595042084_c370825c9f arg1, AudioItem audiotem1)
		{
			super();
			this$0 = arg1;
			audiotem = audiotem1;
		}

		@Override
		public final void onResolved(LoadResult vidLoadResult)
		{
			Audioplayer_1595042084_c370825c9f.access$2900(this$0, audiotem, vidLoadResult);
		}

		@Override
		public final void onResolveError(String s, int i)
		{
			// Only error codes -3 and -1 keep their message
			if (i == -3 || i == -1)
			{
				this$0.lastResolveError = s;
			}
		}

		final Audioplayer_1595042084_c370825c9f this$0;
		final AudioItem audiotem;
	}
