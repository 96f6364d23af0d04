/*
 * Closes dialog 3 and shows a long toast saying that track info is unavailable. No track info
 * fields are touched and no info dialog opens.
 */
package com.IXVIVAN;

import android.widget.Toast;

// Anonymous task that reports a failed track info request
final class Audioplayer_1595045677_a4dab91036$19 implements Runnable {
    final Audioplayer_1595045677_a4dab91036 outer;

    Audioplayer_1595045677_a4dab91036$19(Audioplayer_1595045677_a4dab91036 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
