package com.IXVIVAN;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast when track info cannot be fetched.
 */
final class Audioplayer_1595044695_4d8f25c436$19 implements Runnable {
    final Audioplayer_1595044695_4d8f25c436 outer;

    Audioplayer_1595044695_4d8f25c436$19(Audioplayer_1595044695_4d8f25c436 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
