/*
 * Load callback bound to an activity and an item: a result is handed with both to the activity's
 * static handleLoadResult, while an error only records its message on the activity.
 */
package com.IXVIVAN;

final class Audioplayer_1595039947_61d1a9933a$16 implements AudioLoader.Callback
{
    final Audioplayer_1595039947_61d1a9933a activity;
    final AudioItem item;
    
    Audioplayer_1595039947_61d1a9933a$16(final Audioplayer_1595039947_61d1a9933a activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResult(final LoadResult loadResult) {
        Audioplayer_1595039947_61d1a9933a.handleLoadResult(this.activity, this.item, loadResult);
    }
    
    @Override
    public final void onError(final String message, final int n) {
        // Only codes -3 and -1 store the message; any other code leaves loadErrorMessage
        // unchanged.
        if (n == -3 || n == -1) {
            this.activity.loadErrorMessage = message;
        }
    }
}
