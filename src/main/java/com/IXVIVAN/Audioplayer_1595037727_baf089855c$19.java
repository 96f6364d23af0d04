package com.IXVIVAN;

import android.widget.Toast;

/**
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string
 * on the player.
 */
final class Audioplayer_1595037727_baf089855c$19 implements Runnable {

    final Audioplayer_1595037727_baf089855c outer;

    Audioplayer_1595037727_baf089855c$19(Audioplayer_1595037727_baf089855c player) {
        outer = player;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
