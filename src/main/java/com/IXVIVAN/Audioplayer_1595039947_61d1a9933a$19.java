/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595039947_61d1a9933a$19 implements Runnable
{
    final Audioplayer_1595039947_61d1a9933a activity;
    
    Audioplayer_1595039947_61d1a9933a$19(final Audioplayer_1595039947_61d1a9933a activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
