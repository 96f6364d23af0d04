/*
 * Closes dialog 3 and shows a long toast saying that track info could not be got, leaving the
 * activity's info fields unchanged.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595037513_d5e2ee58f6$19 implements Runnable {
    final Audioplayer_1595037513_d5e2ee58f6 activity;

    Audioplayer_1595037513_d5e2ee58f6$19(Audioplayer_1595037513_d5e2ee58f6 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
