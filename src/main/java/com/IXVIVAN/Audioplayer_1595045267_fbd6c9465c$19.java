package com.IXVIVAN;

import android.widget.Toast;

// Dismisses the progress dialog and reports that the track info could not be fetched
final class Audioplayer_1595045267_fbd6c9465c$19 implements Runnable {
	final Audioplayer_1595045267_fbd6c9465c owner;

	Audioplayer_1595045267_fbd6c9465c$19(Audioplayer_1595045267_fbd6c9465c owner) {
		this.owner = owner;
	}

	@Override
	 public final void run() {
		// Progress dialog 3 is removed before the toast so the message is not left behind an open
		// dialog.
		owner.removeDialog( 3 );

		Toast.makeText( owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
