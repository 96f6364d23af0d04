/*
 * Loader callback tied to one player and item: a load result is handed to the player's static
 * onTrackLoaded, and an error message may be stored on the player.
 */
package com.IXVIVAN;

final class Audioplayer_1595041670_8636ca44cb$16 implements AudioLoader.Callback {

    final Audioplayer_1595041670_8636ca44cb owner;
    final AudioItem item;

    Audioplayer_1595041670_8636ca44cb$16(Audioplayer_1595041670_8636ca44cb player,  AudioItem item) {
        owner = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult  result) {
        Audioplayer_1595041670_8636ca44cb.onTrackLoaded(owner, item, result);
    }

    @Override
    public final void onError(String msg, int reason) {

        // Only reason codes -3 and -1 record the message; any other code is dropped.
        if (   reason == -3
                || reason == -1) {
            owner.trackInfoError = msg;
        }
    }

}
