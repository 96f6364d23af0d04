/*
 * Track loading callback bound to one activity and one item: a successful load is handed to the
 * activity's static onTrackLoaded with both, while errors are mostly ignored.
 */
package com.IXVIVAN;

final class Audioplayer_1595044695_4d8f25c436$16 implements TrackLoader.Callback {
    final Audioplayer_1595044695_4d8f25c436 outer;
    final AudioItem item;

    Audioplayer_1595044695_4d8f25c436$16(Audioplayer_1595044695_4d8f25c436 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1595044695_4d8f25c436.onTrackLoaded(outer, item, result);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only codes -3 and -1 keep their message in lastErrorMessage; any other code is dropped
        // without effect.
        switch (errorCode) {
            case -3:
            case -1:
                outer.lastErrorMessage = message;
                return;
            default:
                return;
        }
    }
}
