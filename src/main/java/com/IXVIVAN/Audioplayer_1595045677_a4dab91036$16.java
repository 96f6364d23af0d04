/*
 * Forwards an AudioLoader result for one AudioItem to handleLoadResult on the outer instance. It
 * stores the error message on that instance only for error types -3 and -1.
 */
package com.IXVIVAN;

// Anonymous callback for AudioLoader
final class Audioplayer_1595045677_a4dab91036$16 implements AudioLoader.Callback {
    final Audioplayer_1595045677_a4dab91036 outer;
    final AudioItem item;

    Audioplayer_1595045677_a4dab91036$16(Audioplayer_1595045677_a4dab91036 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoadResult(LoadResult result) {
        Audioplayer_1595045677_a4dab91036.handleLoadResult(outer, item, result);
    }

    @Override
    public final void onLoadError(String errorMessage, int errorType) {
        // Other error types are dropped, and loadErrorMessage keeps its earlier value.
        if (errorType == -3 || errorType == -1) {
            outer.loadErrorMessage = errorMessage;
        }
    }
}
