package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595038048_be670e0239$19 implements Runnable {

    final Audioplayer_1595038048_be670e0239 outer;

    Audioplayer_1595038048_be670e0239$19(final Audioplayer_1595038048_be670e0239 player) {
        this.outer = player;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // The progress dialog is closed first so the failure is not hidden behind it.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
}
