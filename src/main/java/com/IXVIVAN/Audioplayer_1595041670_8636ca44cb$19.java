/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595041670_8636ca44cb$19 implements Runnable {

    final Audioplayer_1595041670_8636ca44cb owner;

    Audioplayer_1595041670_8636ca44cb$19(Audioplayer_1595041670_8636ca44cb player) {
        owner = player;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
