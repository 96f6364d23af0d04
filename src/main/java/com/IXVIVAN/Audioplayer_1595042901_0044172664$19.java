package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595042901_0044172664$19 implements Runnable {

    final Audioplayer_1595042901_0044172664 this$0;

    @Override
    public final void run()
    {
            // Dismisses dialog 3 and shows a long toast; no track dialog is opened.
            this$0.removeDialog(3);
            Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1595042901_0044172664$19(Audioplayer_1595042901_0044172664 audioplayer)
    {
            this$0 = audioplayer;
    }
}
