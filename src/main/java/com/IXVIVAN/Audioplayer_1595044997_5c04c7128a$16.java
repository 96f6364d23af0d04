/*
 * Adapts an AudioLoader callback for one AudioItem: a result goes to the static onTrackLoaded
 * together with that item and the outer object, while errors with other codes are dropped without
 * changing any state.
 */
package com.IXVIVAN;

final class Audioplayer_1595044997_5c04c7128a$16 implements AudioLoader.Callback {
    final Audioplayer_1595044997_5c04c7128a outer;
    final AudioItem item;
    Audioplayer_1595044997_5c04c7128a$16(Audioplayer_1595044997_5c04c7128a outer, AudioItem item) {
        this.outer = outer; this.item = item;
    }
    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1595044997_5c04c7128a.onTrackLoaded(outer, item, result);
    }
    @Override
    public final void onError(String message, int errorCode) {
        // Only these two error codes keep their message
        if (errorCode == -3 || errorCode == -1) {
            outer.loadErrorMessage = message;
        }
    }
}
