/*
 * Load callback bound to a player and an item. A result is passed to the player's onTrackLoaded
 * along with that item, while an error stores its message in the player's loadErrorMessage only
 * for codes -1 and -3.
 */
package com.IXVIVAN;

final class Audioplayer_1595037909_513c8758cf$16
    implements AudioLoader.Callback
{

    @Override
    public final void onLoadResult(LoadResult result)
    {
        Audioplayer_1595037909_513c8758cf.onTrackLoaded(outer, item, result);
    }

    @Override
    public final void onLoadError(String message, int code)
    {
        switch(code)
        {
        // Code -2, and any code not listed, returns without touching the player.
        case -2:
        default:
            return;

        case -3: 
        case -1: 
            break;
        }
        
        
        outer.loadErrorMessage = message;
    }

    final Audioplayer_1595037909_513c8758cf outer;
    final AudioItem item;

    Audioplayer_1595037909_513c8758cf$16(Audioplayer_1595037909_513c8758cf player,
            AudioItem audioitem)
    {
        outer = player;
        item = audioitem;
    }
}
