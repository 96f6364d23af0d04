/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595039434_38d5a3114e$19 implements Runnable {
    final Audioplayer_1595039434_38d5a3114e outer;
    Audioplayer_1595039434_38d5a3114e$19(Audioplayer_1595039434_38d5a3114e activity) {
        this.outer = activity;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
    }
}
