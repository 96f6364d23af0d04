package com.IXVIVAN;

final class Audioplayer_Main$18 implements Runnable {
   final Audioplayer_Main this$0;
   final AudioItem item;
   
   Audioplayer_Main$18(Audioplayer_Main activity, AudioItem item) {
      this.this$0 = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      // Fallback when no track info is available: the fields are blanked and only the item's name
      // and details are shown.
      this.this$0.removeDialog(3);
      Audioplayer_Main.clearTrackFields(this.this$0);
      this.this$0.infoName = this.item.name;
      this.this$0.infoTitle = "";
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoComment = "";
      this.this$0.infoDetails = this.item.details;
      Audioplayer_Main.updateDisplay(this.this$0);
      this.this$0.infoLoaded = true;
      Audioplayer_Main.startPlayback(this.this$0);
      this.this$0.showDialog(2);
   }
}
