/*
 * Callback bound to one activity and one AudioItem. It forwards a load result to the activity
 * together with that item. On error it only stores the message for two codes and ignores all
 * others without telling the activity.
 */
package com.IXVIVAN;

final class PlaylistItemListener implements AudioLoader.Callback {
	public PlaylistItemListener(final Audioplayer_1595041413_4f3a6bbaa7 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onResult(final LoadResult result) {
		activity.onAudioItemLoaded(item, result);
	}
	
	
	@Override
	public final void onError(final String msg, final int errnum) {
		// Keep the message only for these error codes.
		if (errnum == -3  ||  
			errnum == -1) {
			activity.audioErrorMessage = msg;
		}
	}
	
	private final Audioplayer_1595041413_4f3a6bbaa7 activity;
	private final AudioItem item;
}
