/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * obtained; the player's track fields are left unchanged.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595039192_a7aef41b61$19 implements Runnable
{
 final Audioplayer_1595039192_a7aef41b61 player;

 Audioplayer_1595039192_a7aef41b61$19(Audioplayer_1595039192_a7aef41b61 player)
 {
   this.player = player;
 }

 @Override
 public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
