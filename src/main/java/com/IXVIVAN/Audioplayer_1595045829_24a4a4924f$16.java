/*
 * Callback given to an AudioLoader for one AudioItem. It hands each load result, with the activity
 * and item, to the activity's static onTrackLoaded, and stores some loader messages in the
 * activity's errorMessage.
 */
package com.IXVIVAN;

final class Audioplayer_1595045829_24a4a4924f$16 implements AudioLoader.Callback
{
    final Audioplayer_1595045829_24a4a4924f outer;
    final AudioItem item;

    Audioplayer_1595045829_24a4a4924f$16(Audioplayer_1595045829_24a4a4924f activity, AudioItem audioItem)
    {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult result) {
        Audioplayer_1595045829_24a4a4924f.onTrackLoaded(outer, item, result);
    }

    @Override
    public final void onMessage(String message, int level) {
        // Only the messages for levels -3 and -1 are kept
        if (level == -3 || level == -1) {
            // A later message at either level overwrites an earlier one, so only the most recent
            // is kept.
            outer.errorMessage = message;
        }
    }
}
