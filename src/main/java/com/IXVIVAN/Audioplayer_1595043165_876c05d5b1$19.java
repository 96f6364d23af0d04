/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained; no track
 * fields change.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595043165_876c05d5b1$19 implements Runnable {
    final Audioplayer_1595043165_876c05d5b1 owner;

    Audioplayer_1595043165_876c05d5b1$19(final Audioplayer_1595043165_876c05d5b1 player) {
        owner = player;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
