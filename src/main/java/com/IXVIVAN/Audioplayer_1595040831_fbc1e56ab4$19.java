/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast on the player.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595040831_fbc1e56ab4$19 implements Runnable {
    final /* synthetic */ Audioplayer_1595040831_fbc1e56ab4 outer;

    Audioplayer_1595040831_fbc1e56ab4$19(Audioplayer_1595040831_fbc1e56ab4 player) {
        this.outer = player;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
