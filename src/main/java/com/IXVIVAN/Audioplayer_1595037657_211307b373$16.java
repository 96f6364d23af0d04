/*
 * Callback tied to an owner and one AudioItem. A resolved load is handed, with both, to the
 * owner's static onTrackLoaded. A resolve error is stored in owner.lastResolveError only when
 * waitToRetryMs is -3 or -1, and other codes are ignored.
 */
package com.IXVIVAN;

final class Audioplayer_1595037657_211307b373$16 implements AudioLoader.Callback {
        final Audioplayer_1595037657_211307b373 owner;

    final AudioItem item;

        Audioplayer_1595037657_211307b373$16(final Audioplayer_1595037657_211307b373 activity, final AudioItem item) {
            owner = activity;
            this.item = item;
        }

        @Override
        public final void onResolved(final LoadResult result) {
            Audioplayer_1595037657_211307b373.onTrackLoaded(owner, item, result);
        }

        @Override
        public final void onResolveError(final String msg, final int waitToRetryMs) {
            if ((waitToRetryMs == -3)||(waitToRetryMs == -1))
                owner.lastResolveError = msg;
        }
    }
