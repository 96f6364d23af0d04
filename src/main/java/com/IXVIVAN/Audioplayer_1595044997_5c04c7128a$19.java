/*
 * Removes dialog 3 from the outer object and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595044997_5c04c7128a$19 implements Runnable {
    final Audioplayer_1595044997_5c04c7128a outer;
    Audioplayer_1595044997_5c04c7128a$19(Audioplayer_1595044997_5c04c7128a outer) {
        this.outer = outer;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
