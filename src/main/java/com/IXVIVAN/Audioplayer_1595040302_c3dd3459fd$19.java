/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message; no track
 * fields change.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595040302_c3dd3459fd$19
    implements Runnable
{
    final   Audioplayer_1595040302_c3dd3459fd               player;

    Audioplayer_1595040302_c3dd3459fd$19(Audioplayer_1595040302_c3dd3459fd player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
