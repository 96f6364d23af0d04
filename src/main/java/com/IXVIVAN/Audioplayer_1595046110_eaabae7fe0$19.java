package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595046110_eaabae7fe0$19 implements Runnable {

	final Audioplayer_1595046110_eaabae7fe0 this$0;

			Audioplayer_1595046110_eaabae7fe0$19(Audioplayer_1595046110_eaabae7fe0 Audioplayer_1595046110_eaabae7fe0) {
		this.this$0 = Audioplayer_1595046110_eaabae7fe0;
	}

	@Override
	public void run() {
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
