/*
 * Loader callback bound to one player and one audio item: a loaded result is handed to the
 * player's static onTrackLoaded, while an error only records its message on the player.
 */
package com.IXVIVAN;

final class Audioplayer_1595040831_fbc1e56ab4$16 implements AudioLoader.Callback {
    final /* synthetic */ Audioplayer_1595040831_fbc1e56ab4 outer;
    final /* synthetic */ AudioItem item;

    Audioplayer_1595040831_fbc1e56ab4$16(Audioplayer_1595040831_fbc1e56ab4 player, AudioItem audioItem) {
        this.outer = player;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1595040831_fbc1e56ab4.onTrackLoaded(this.outer, this.item, result);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Only codes -3 and -1 store the message; any other error code is ignored and nothing else
        // is notified.
        if (errorCode == -3 || errorCode == -1) {
            this.outer.lastErrorMessage = errorMessage;
        }
    }
}
