package com.IXVIVAN;

final class Audioplayer_1595045119_e4468357ae$17 implements TrackInfoListener {
	final Audioplayer_1595045119_e4468357ae this$0;
	final AudioItem val$item;
	
	Audioplayer_1595045119_e4468357ae$17(Audioplayer_1595045119_e4468357ae activity, AudioItem item) {
		this.this$0 = activity;
		this.val$item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown with the fetched details.
		this.this$0.removeDialog(3);
		Audioplayer_1595045119_e4468357ae.access$4500(this.this$0);
		this.this$0.infoTitle = this.val$item.title;
		String value;
		// With no track info, artist, album and genre are set to empty strings so the dialog never
		// shows null.
		if(info != null) {
			value = info.artist;
		}
		else {
			value = "";
		}
		this.this$0.infoArtist = value;
		if(info != null) {
			value = info.album;
		}
		else {
			value = "";
		}
		this.this$0.infoAlbum = value;
		if(info != null) {
			value = info.genre;
		}
		else {
			value = "";
		}
		this.this$0.infoGenre = value;
		// The comment field is always cleared, because track info does not supply one.
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$item.description;
		Audioplayer_1595045119_e4468357ae.access$4300(this.this$0);
		this.this$0.infoDialogRequested = true;
		Audioplayer_1595045119_e4468357ae.access$4700(this.this$0);
		this.this$0.showDialog(2);
	}
}
