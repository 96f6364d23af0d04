package com.IXVIVAN;

final class Audioplayer_1595045119_e4468357ae$16 implements StreamMetadataReader.Listener {
	final Audioplayer_1595045119_e4468357ae this$0;
	final AudioItem val$item;
	
	Audioplayer_1595045119_e4468357ae$16(Audioplayer_1595045119_e4468357ae activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}
	
	@Override
	public final void onMetadata(StreamMetadata metadata) {
		// Metadata handling is passed to the activity along with the item this listener was
		// created for.
		Audioplayer_1595045119_e4468357ae.access$2900(this.this$0, this.val$item, metadata);
	}
	
	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 keep the message for the activity; other errors are ignored here.
		if(code == -3 || code == -1) {
			this.this$0.metadataErrorMessage = message;
		}
	}
}
