/*
 * Passes the outcome of an audio load for one item back to its activity. A finished load goes to
 * the activity's static result handler along with that item. Messages with code -3 or -1 are kept
 * as the activity's load error text, and other codes are dropped.
 */
package com.IXVIVAN;

final class Audioplayer_1595040972_4aa58d8c14$16 implements AudioLoader.Callback {
    final Audioplayer_1595040972_4aa58d8c14 activity;
    final AudioItem item;
    
    Audioplayer_1595040972_4aa58d8c14$16(final Audioplayer_1595040972_4aa58d8c14 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(final LoadResult loadResult) {
        Audioplayer_1595040972_4aa58d8c14.handleLoadResult(this.activity, this.item, loadResult);
    }
    
    @Override
    public final void onMessage(final String message, final int n) {
        if (n == -3 || n == -1) {
            this.activity.loadErrorMessage = message;
        }
    }
}
