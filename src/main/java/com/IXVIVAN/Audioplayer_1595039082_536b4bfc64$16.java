/*
 * Forwards audio load results for one item to the activity and keeps status messages with code -3
 * or -1 as the activity's load error message.
 */
package com.IXVIVAN;

final class Audioplayer_1595039082_536b4bfc64$16 implements AudioLoader.Callback {
    final Audioplayer_1595039082_536b4bfc64 activity;
    final AudioItem item;

    Audioplayer_1595039082_536b4bfc64$16(Audioplayer_1595039082_536b4bfc64 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        this.activity.onAudioLoaded(this.item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Other codes are dropped; the message is only stored here, not shown.
        if (code == -3 || code == -1) {
            this.activity.loadErrorMessage = message;
        }

    }
}
