/*
 * Relays an AudioItemLoader's outcome to the player for one item. Each load result goes to
 * handleLoadResult together with the item this callback was built with. Messages only update the
 * player's errorMessage field, so a later message with a kept code overwrites an earlier one.
 */
package com.IXVIVAN;

final class AudioItemLoadCallback implements AudioItemLoader.Callback {
    final Audioplayer_1595042800_3da9fde276 player;
    final AudioItem item;
    
    AudioItemLoadCallback(Audioplayer_1595042800_3da9fde276 player, final AudioItem item) {
        this.player =  player;
        this.item = item;
    }
    
    @Override
    public final void onResult(final LoadResult result) {
        this.player.handleLoadResult(this.item,  result);
    }
    
    @Override
    public final void onMessage(final String text, final int id) {
        // Only codes -3 and -1 keep their message.
        switch (id) {
        case -3:
        case -1:
            this.player.errorMessage = text;
            break;
        default:
            break;
        }
    }
}
