/*
 * Ends a track-info request that produced nothing by removing dialog 3 and showing a long toast
 * saying the track info could not be obtained.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595039082_536b4bfc64$19 implements Runnable {
    final Audioplayer_1595039082_536b4bfc64 activity;

    Audioplayer_1595039082_536b4bfc64$19(Audioplayer_1595039082_536b4bfc64 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
