/*
 * Receives the loader's result for one audio item on behalf of Audioplayer_1595039434_38d5a3114e:
 * a successful load goes, with the item, to its static onTrackLoaded, while an error only records
 * the message.
 */
package com.IXVIVAN;

final class Audioplayer_1595039434_38d5a3114e$16 implements AudioLoader.Callback {
    final Audioplayer_1595039434_38d5a3114e outer;
    final AudioItem item;
    Audioplayer_1595039434_38d5a3114e$16(Audioplayer_1595039434_38d5a3114e activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }
    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1595039434_38d5a3114e.onTrackLoaded(outer, item, result);
    }
    @Override
    public final void onError(String message, int status) {
        // Only status values -3 and -1 store the message in lastErrorMessage; any other error
        // status is dropped.
        if (status == -3 || status == -1) {
            outer.lastErrorMessage = message;
        }
    }
}
