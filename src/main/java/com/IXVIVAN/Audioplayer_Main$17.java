/*
 * Listener for one item's track info: it closes dialog 3, resets the track fields, fills name and
 * details from the item and title, artist and album from the info, redraws, marks the info loaded,
 * starts playback and shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_Main$17 implements TrackInfoListener {
   final Audioplayer_Main player;
   final AudioItem item;
   
   Audioplayer_Main$17(Audioplayer_Main activity, AudioItem item) {
      this.player = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.player.removeDialog(3);
      Audioplayer_Main.clearTrackFields(this.player);
      this.player.infoName = this.item.name;
      if(info != null) {
         this.player.infoTitle = info.title;
         this.player.infoArtist = info.artist;
         this.player.infoAlbum = info.album;
      } else {
         this.player.infoTitle = "";
         this.player.infoArtist = "";
         this.player.infoAlbum = "";
      }

      this.player.infoComment = "";
      this.player.infoDetails = this.item.details;
      Audioplayer_Main.updateDisplay(this.player);
      this.player.infoLoaded = true;
      Audioplayer_Main.startPlayback(this.player);
      this.player.showDialog(2);
   }
}
