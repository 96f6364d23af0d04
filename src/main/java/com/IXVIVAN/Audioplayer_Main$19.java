/*
 * Runnable that closes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * without starting playback.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_Main$19 implements Runnable {
   final Audioplayer_Main player;

   Audioplayer_Main$19(Audioplayer_Main activity) {
      this.player = activity;
   }

   @Override
   public final void run() {
      this.player.removeDialog(3);
      Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
