/*
 * Passes stream metadata for one audio item on to the player's static onTrackLoaded, and keeps the
 * error message on the player only for error codes -3 and -1.
 */
package com.IXVIVAN;

final class Audioplayer_1595045119_e4468357ae$16 implements StreamMetadataReader.Listener {
	final Audioplayer_1595045119_e4468357ae player;
	final AudioItem item;
	
	Audioplayer_1595045119_e4468357ae$16(Audioplayer_1595045119_e4468357ae activity, AudioItem item) {
		this.player = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(StreamMetadata metadata) {
		Audioplayer_1595045119_e4468357ae.onTrackLoaded(this.player, this.item, metadata);
	}
	
	@Override
	public final void onError(String message, int code) {
		if(code == -3 || code == -1) {
			this.player.metadataErrorMessage = message;
		}
	}
}
