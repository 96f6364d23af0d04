/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595042901_0044172664$19 implements Runnable {

    final Audioplayer_1595042901_0044172664 player;

    @Override
    public final void run()
    {
            player.removeDialog(3);
            Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1595042901_0044172664$19(Audioplayer_1595042901_0044172664 audioplayer)
    {
            player = audioplayer;
    }
}
