/*
 * Runnable doing the same steps as the track-info listener with no info at all: it closes dialog
 * 3, shows the item's name and details with blank tags, marks the info loaded, starts playback and
 * shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_Main$18 implements Runnable {
   final Audioplayer_Main player;
   final AudioItem item;
   
   Audioplayer_Main$18(Audioplayer_Main activity, AudioItem item) {
      this.player = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.player.removeDialog(3);
      Audioplayer_Main.clearTrackFields(this.player);
      this.player.infoName = this.item.name;
      this.player.infoTitle = "";
      this.player.infoArtist = "";
      this.player.infoAlbum = "";
      this.player.infoComment = "";
      this.player.infoDetails = this.item.details;
      Audioplayer_Main.updateDisplay(this.player);
      this.player.infoLoaded = true;
      Audioplayer_Main.startPlayback(this.player);
      this.player.showDialog(2);
   }
}
