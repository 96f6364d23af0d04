/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be retrieved,
 * without touching the stored track fields.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595044695_4d8f25c436$19 implements Runnable {
    final Audioplayer_1595044695_4d8f25c436 outer;

    Audioplayer_1595044695_4d8f25c436$19(Audioplayer_1595044695_4d8f25c436 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
