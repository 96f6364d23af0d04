package com.IXVIVAN;

import android.widget.Toast;

/**
 * Failure path that only closes dialog 3 and tells the user.
 */
final class Audioplayer_1595037727_baf089855c$19 implements Runnable {

    final Audioplayer_1595037727_baf089855c outer;

    Audioplayer_1595037727_baf089855c$19(Audioplayer_1595037727_baf089855c byteplayer) {
        outer = byteplayer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
