/*
 * Tells the user that a track info lookup failed, using a long toast.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595038823_995872fb38$19 implements Runnable {

/**
 * The player also serves as the Context for the toast.
 */
final Audioplayer_1595038823_995872fb38 player;

 Audioplayer_1595038823_995872fb38$19(Audioplayer_1595038823_995872fb38 player)
  {
    
    this.player = player;

  }

@Override
public final void run()
  {
    player.removeDialog(3);
    // Removes dialog 3 and then shows a long toast.
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
