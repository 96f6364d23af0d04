/*
 * Adapts an audio loader callback to the player: a finished load goes to onTrackLoaded with the
 * item captured at creation. Status messages with code -3 or -1 are stored as the player's
 * errorMessage, and all other codes are ignored.
 */
package com.IXVIVAN;

final class Audioplayer_1595043165_876c05d5b1$16 implements AudioLoader.Callback {
    final Audioplayer_1595043165_876c05d5b1 owner;

    Audioplayer_1595043165_876c05d5b1$16(final Audioplayer_1595043165_876c05d5b1 player, final AudioItem audioItem) {
        owner = player;
        item = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1595043165_876c05d5b1.onTrackLoaded(owner, item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        if (code == -3 || code == -1) {
            owner.errorMessage = message;
        }
    }

    final AudioItem item;
}
