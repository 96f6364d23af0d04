package com.IXVIVAN;

final class Audioplayer_Main$17 implements TrackInfoListener {
   final Audioplayer_Main this$0;
   final AudioItem item;
   
   Audioplayer_Main$17(Audioplayer_Main activity, AudioItem item) {
      this.this$0 = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      // Dialog 3 is removed before the display is refreshed and dialog 2 is shown.
      this.this$0.removeDialog(3);
      Audioplayer_Main.clearTrackFields(this.this$0);
      this.this$0.infoName = this.item.name;
      // A null info clears the fields so values from the previous track are not shown.
      if(info != null) {
         this.this$0.infoTitle = info.title;
         this.this$0.infoArtist = info.artist;
         this.this$0.infoAlbum = info.album;
      } else {
         this.this$0.infoTitle = "";
         this.this$0.infoArtist = "";
         this.this$0.infoAlbum = "";
      }

      this.this$0.infoComment = "";
      this.this$0.infoDetails = this.item.details;
      Audioplayer_Main.updateDisplay(this.this$0);
      // Set before startPlayback so playback sees the info as loaded.
      this.this$0.infoLoaded = true;
      Audioplayer_Main.startPlayback(this.this$0);
      this.this$0.showDialog(2);
   }
}
