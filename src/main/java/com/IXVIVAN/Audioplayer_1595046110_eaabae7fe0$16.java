package com.IXVIVAN;

final class Audioplayer_1595046110_eaabae7fe0$16 implements AudioLoader.Callback {

	final Audioplayer_1595046110_eaabae7fe0 this$0;
	final AudioItem audioItem;

	Audioplayer_1595046110_eaabae7fe0$16(Audioplayer_1595046110_eaabae7fe0 Audioplayer_1595046110_eaabae7fe0,
			AudioItem audioItem) {
		this.this$0 = Audioplayer_1595046110_eaabae7fe0;
		this.audioItem = audioItem;
	}

	@Override
	public void onResult(final LoadResult result) {
		this$0.onAudioLoaded(this.audioItem, result);
	}

	@Override
	public void onError(String exception, final int mediaPlayerError) {
		// Only error codes -3 and -1 keep their message; other codes are ignored here.
		if (mediaPlayerError == -3 || mediaPlayerError == -1) {
			this$0.lastErrorMessage = exception;
		}
	}

}
