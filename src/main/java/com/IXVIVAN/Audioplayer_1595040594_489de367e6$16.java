/*
 * Forwards a successful audio load for one item to the owner, and records only some error
 * messages.
 */
package com.IXVIVAN;

final class Audioplayer_1595040594_489de367e6$16 implements AudioLoader.Callback {
	final Audioplayer_1595040594_489de367e6 owner;
	final AudioItem item;
	Audioplayer_1595040594_489de367e6$16(Audioplayer_1595040594_489de367e6 owner
			, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		owner.onAudioLoaded(item, result);
	}
	
	@Override
	public final void onError(final String message, final int errorCode) {
		// Only error codes -3 and -1 store the message on the owner; any other code is dropped.
		if (errorCode == -3 || errorCode == -1) {
			owner.errorMessage = message;
		}
	}
}
