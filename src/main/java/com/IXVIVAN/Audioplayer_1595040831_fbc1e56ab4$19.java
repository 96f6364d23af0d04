package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595040831_fbc1e56ab4$19 implements Runnable {
    final /* synthetic */ Audioplayer_1595040831_fbc1e56ab4 outer;

    Audioplayer_1595040831_fbc1e56ab4$19(Audioplayer_1595040831_fbc1e56ab4 audioplayer_1595040831_fbc1e56ab4) {
        this.outer = audioplayer_1595040831_fbc1e56ab4;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // The 1 passed here is Toast.LENGTH_LONG, so the message stays on screen longer.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
