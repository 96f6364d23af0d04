/*
 * Ties a load request to one player and one AudioItem: the result is passed to the player's static
 * onTrackLoaded with that item, and a message is kept as errorMessage only when the status is -3
 * or -1; other statuses are ignored.
 */
package com.IXVIVAN;

final class Audioplayer_1595038048_be670e0239$16 implements AudioLoader.Callback 
{

    final Audioplayer_1595038048_be670e0239 outer;
    final AudioItem item;

   Audioplayer_1595038048_be670e0239$16(final Audioplayer_1595038048_be670e0239 player, final AudioItem item) {
        this.outer = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult result) {
        Audioplayer_1595038048_be670e0239.onTrackLoaded(outer, item, result);
    }

    @Override
    public final void onMessage(final String message, final int status) {
        if (status == -3 || status == -1) {
            outer.errorMessage = message;
        }
    }
   
    
}
