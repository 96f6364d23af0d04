package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable
{
    final Audioplayer player;

    Audioplayer$19(Audioplayer audioplayer)
    {
        player = audioplayer;
    }

    @Override
    public final void run()
    {
        player.removeDialog(Audioplayer.DIALOG_LOOKING_UP);
        // The waiting dialog is dismissed and no info dialog is shown.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
