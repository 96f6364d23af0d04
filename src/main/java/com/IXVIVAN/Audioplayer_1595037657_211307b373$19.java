/*
 * Runnable for the failure path: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message instead of opening the info dialog.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595037657_211307b373$19 implements Runnable {
        final Audioplayer_1595037657_211307b373 owner;

        Audioplayer_1595037657_211307b373$19(final Audioplayer_1595037657_211307b373 activity) {
            owner = activity;
        }

        @Override
        public final void run() {
            owner.removeDialog(3);
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                    .show();
        }
    }
