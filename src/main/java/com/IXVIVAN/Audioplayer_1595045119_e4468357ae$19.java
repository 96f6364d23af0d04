/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained, leaving the
 * player's info fields unchanged.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595045119_e4468357ae$19 implements Runnable {
	final Audioplayer_1595045119_e4468357ae player;
	
	Audioplayer_1595045119_e4468357ae$19(Audioplayer_1595045119_e4468357ae activity) {
		this.player = activity;
	}
	
	@Override
	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
