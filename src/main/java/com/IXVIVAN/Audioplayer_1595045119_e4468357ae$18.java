package com.IXVIVAN;

final class Audioplayer_1595045119_e4468357ae$18 implements Runnable {
	final Audioplayer_1595045119_e4468357ae this$0;
	final AudioItem val$item;
	
	Audioplayer_1595045119_e4468357ae$18(Audioplayer_1595045119_e4468357ae activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}
	
	@Override
	public final void run() {
		// Used when no track info is available: dialog 2 is shown with only the item's title and
		// description.
		this.this$0.removeDialog(3);
		Audioplayer_1595045119_e4468357ae.access$4500(this.this$0);
		this.this$0.infoTitle = this.val$item.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$item.description;
		Audioplayer_1595045119_e4468357ae.access$4300(this.this$0);
		this.this$0.infoDialogRequested = true;
		Audioplayer_1595045119_e4468357ae.access$4700(this.this$0);
		this.this$0.showDialog(2);
	}
}
