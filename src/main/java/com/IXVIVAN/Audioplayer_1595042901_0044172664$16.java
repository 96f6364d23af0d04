/*
 * Callback for loading one AudioItem: it hands the result back to the player's static
 * onTrackLoaded, and for status codes -3 and -1 it stores the message as the player's last error
 * message.
 */
package com.IXVIVAN;

final class Audioplayer_1595042901_0044172664$16 implements AudioLoader.Callback {

    final Audioplayer_1595042901_0044172664 player;
    final AudioItem item;

    @Override
    public final void onLoaded(LoadResult loadresult)
    {
            Audioplayer_1595042901_0044172664.onTrackLoaded(player, item, loadresult);
    }

    @Override
    public final void onStatus(String message, int code)
    {
            if(code == -3 || code == -1)
                    player.lastErrorMessage = message;
    }

    Audioplayer_1595042901_0044172664$16(Audioplayer_1595042901_0044172664 audioplayer, AudioItem audioitem)
    {
            player = audioplayer;
            item = audioitem;
    }
}
