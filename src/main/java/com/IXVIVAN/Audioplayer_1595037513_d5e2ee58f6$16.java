/*
 * Passes one audio item's load outcome back to the activity: a finished load goes to the
 * activity's static result handler, and an error only records the failing URL.
 */
package com.IXVIVAN;

final class Audioplayer_1595037513_d5e2ee58f6$16 implements AudioLoader.Callback {
    final Audioplayer_1595037513_d5e2ee58f6 activity;
    final AudioItem audioItem;

    Audioplayer_1595037513_d5e2ee58f6$16(Audioplayer_1595037513_d5e2ee58f6 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        Audioplayer_1595037513_d5e2ee58f6.handleLoadResult(this.activity, this.audioItem, result);
    }

    @Override
    public final void onError(String url, int error) {
        // Only codes -3 and -1 are kept; other codes leave lastErrorUrl as it was, so it may still
        // hold an earlier URL.
        if (error == -3 || error == -1) {
            this.activity.lastErrorUrl = url;
        }
    }
}
