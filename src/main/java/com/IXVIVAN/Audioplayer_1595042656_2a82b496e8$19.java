/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * leaving every player info field unchanged.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595042656_2a82b496e8$19
  implements Runnable
{
  final Audioplayer_1595042656_2a82b496e8 player;

  Audioplayer_1595042656_2a82b496e8$19(Audioplayer_1595042656_2a82b496e8 player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    // Dialog 2 is not shown on this path.
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
