/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched, with the
 * player as context.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595046110_eaabae7fe0$19 implements Runnable {

	final Audioplayer_1595046110_eaabae7fe0 player;

			Audioplayer_1595046110_eaabae7fe0$19(Audioplayer_1595046110_eaabae7fe0 player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
