package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable
{
    final Audioplayer this$0;

    Audioplayer$19(Audioplayer audioplayer)
    {
        super();
        this$0 = audioplayer;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // A duration of 1 means Toast.LENGTH_LONG. Dialog 3 is dismissed and no info dialog is
        // shown.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
