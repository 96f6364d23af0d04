/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595040594_489de367e6$19 implements Runnable {
	final Audioplayer_1595040594_489de367e6 owner;
	Audioplayer_1595040594_489de367e6$19(Audioplayer_1595040594_489de367e6 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
