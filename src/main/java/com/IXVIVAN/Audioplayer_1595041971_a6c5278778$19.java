/*
 * Runnable for the failure path of a track info request; unlike the success paths it does not
 * clear the pending request and leaves the track info fields and trackInfoLoaded as they were.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595041971_a6c5278778$19
    implements Runnable
{

    final Audioplayer_1595041971_a6c5278778 outer;

    Audioplayer_1595041971_a6c5278778$19(Audioplayer_1595041971_a6c5278778 audioplayer)
    {
        outer = audioplayer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Closes dialog 3 and shows a long toast.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
