package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595037909_513c8758cf$19
    implements Runnable
{

    final Audioplayer_1595037909_513c8758cf outer;

    Audioplayer_1595037909_513c8758cf$19(Audioplayer_1595037909_513c8758cf player)
    {
        outer = player;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        // Closes dialog 3 and shows a long toast instead of the info dialog.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
