/*
 * Load callback for one captured item: results go to the outer player's static handler, and status
 * messages for codes -3 and -1 are kept as its last error message.
 */
package com.IXVIVAN;

final class Audioplayer_1595041971_a6c5278778$16
    implements AudioLoader.Callback
{

    final Audioplayer_1595041971_a6c5278778 outer;
    final AudioItem item;

    Audioplayer_1595041971_a6c5278778$16(Audioplayer_1595041971_a6c5278778 audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult)
    {
        Audioplayer_1595041971_a6c5278778.onTrackLoaded(outer, item, loadresult);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        // Other codes are ignored, so lastErrorMessage keeps the last message from one of these
        // two.
        if (code == -3 || code == -1)
        {
            outer.lastErrorMessage = message;
        }
    }
}
