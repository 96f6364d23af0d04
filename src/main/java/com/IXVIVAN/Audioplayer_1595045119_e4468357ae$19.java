package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595045119_e4468357ae$19 implements Runnable {
	final Audioplayer_1595045119_e4468357ae this$0;
	
	Audioplayer_1595045119_e4468357ae$19(Audioplayer_1595045119_e4468357ae activity) {
		this.this$0 = activity;
	}
	
	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
