/*
 * Loader callback bound to one player and one AudioItem: a loaded result is passed on to the
 * player's static onTrackLoaded, while an error only stores its message.
 */
package com.IXVIVAN;

final class Audioplayer_1595037727_baf089855c$16 implements AudioLoader.Callback {

    final Audioplayer_1595037727_baf089855c outer;
    final AudioItem item;

    Audioplayer_1595037727_baf089855c$16(Audioplayer_1595037727_baf089855c player, AudioItem item) {
        outer = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1595037727_baf089855c.onTrackLoaded(outer, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message; any other code is dropped without touching the
        // player.
        if (code == -3 || code == -1) {
            outer.errorMessage = message;
        }
    }
}
