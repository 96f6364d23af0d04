/*
 * Runnable that closes dialog 3 and reports, in a long toast, that track info could not be
 * obtained.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595045829_24a4a4924f$19 implements Runnable
{
    final Audioplayer_1595045829_24a4a4924f outer;

    Audioplayer_1595045829_24a4a4924f$19(Audioplayer_1595045829_24a4a4924f activity)
    {
        this.outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // No info fields change and dialog 2 is not shown.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
