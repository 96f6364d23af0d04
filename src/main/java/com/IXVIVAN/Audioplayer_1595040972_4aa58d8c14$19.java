package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595040972_4aa58d8c14$19 implements Runnable {
    final Audioplayer_1595040972_4aa58d8c14 activity;
    
    Audioplayer_1595040972_4aa58d8c14$19(final Audioplayer_1595040972_4aa58d8c14 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is closed first so the failure toast is not left behind it.
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
