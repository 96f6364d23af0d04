/*
 * Forwards an audio load result for one item to the activity's static onTrackLoaded. On failure it
 * stores the message in the activity's errorMessage only for codes -3 and -1 and ignores every
 * other code.
 */
package com.IXVIVAN;

			final class Audioplayer_1595046235_68f7662cb2$16 implements
					AudioLoader.Callback {
				final Audioplayer_1595046235_68f7662cb2 outer;
				final AudioItem item;

				Audioplayer_1595046235_68f7662cb2$16(
						Audioplayer_1595046235_68f7662cb2 activity,
						AudioItem audioItem) {
					this.outer = activity;
					this.item = audioItem;
				}

				@Override
				public final void onLoaded(LoadResult result) {
					Audioplayer_1595046235_68f7662cb2
							.onTrackLoaded(this.outer, this.item,
									result);
				}

				@Override
				public final void onError(String message, int code) {
					if ((code == -3)
							|| (code == -1)) {
						this.outer.errorMessage = message;
						return;
					}
				}
			}
