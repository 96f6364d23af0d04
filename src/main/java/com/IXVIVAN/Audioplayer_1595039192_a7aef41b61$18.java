package com.IXVIVAN;

final class Audioplayer_1595039192_a7aef41b61$18 implements Runnable
{
 final Audioplayer_1595039192_a7aef41b61 this$0;
 final AudioItem item;

 Audioplayer_1595039192_a7aef41b61$18(Audioplayer_1595039192_a7aef41b61 this$0, AudioItem item)
 {
   this.this$0 = this$0;
   this.item = item;
 }

 @Override
 public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1595039192_a7aef41b61.access$4500(this$0);
		// This path fills in only the title and URL and clears every other field, then shows
		// dialog 2 like the track-info path does.
		this$0.trackTitle = item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";

		this$0.trackGenre = "";
		this$0.trackNotes = "";
		this$0.trackUrl = item.url;
		Audioplayer_1595039192_a7aef41b61.access$4300(this$0);

		this$0.trackInfoReady = true;
		Audioplayer_1595039192_a7aef41b61.access$4700(this$0);
		this$0.showDialog(2);
	}
}
