package com.IXVIVAN;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a toast when track info cannot be fetched.
 */
final class Audioplayer_1595040302_c3dd3459fd$19
    implements Runnable
{
    final   Audioplayer_1595040302_c3dd3459fd               this$0;

    Audioplayer_1595040302_c3dd3459fd$19(Audioplayer_1595040302_c3dd3459fd audioplayer_1595040302_c3dd3459fd)
    {
        this$0 = audioplayer_1595040302_c3dd3459fd;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
