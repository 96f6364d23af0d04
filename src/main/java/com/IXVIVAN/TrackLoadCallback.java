/*
 * Passes a track load result, together with the item it was requested for, to the activity's
 * onTrackLoaded.
 */
package com.IXVIVAN;

final class TrackLoadCallback implements AudioLoader.Callback {
    
    final Audioplayer_1595039718_303e5f2bf2 outer;
    final AudioItem item;

    TrackLoadCallback (final Audioplayer_1595039718_303e5f2bf2 outer,
        final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    
    @Override
    public final void onResult(final LoadResult result) {
        Audioplayer_1595039718_303e5f2bf2.onTrackLoaded(outer, item, result);
    }

    @Override
    public final void onError(final String msg, final int errorCode) {
        // Only these two codes store the message in errorMessage. Any other error code is dropped
        // here.
        if (errorCode == -3
            || errorCode == -1) {
            outer.errorMessage = msg;
        }
    }

}
