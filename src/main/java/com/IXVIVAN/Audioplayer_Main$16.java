/*
 * Callback for loading one audio item: a result is passed with the player and item to
 * Audioplayer_Main.onLoadResult, while a failure at most records its message.
 */
package com.IXVIVAN;

final class Audioplayer_Main$16 implements AudioLoader.Callback {
   final Audioplayer_Main player;
   final AudioItem item;
   
   Audioplayer_Main$16(Audioplayer_Main activity, AudioItem item) {
      this.player = activity;
      this.item = item;
   }

   @Override
   public final void onFailed(String message, int code) {
      // Only codes -3 and -1 keep the message on the player; other failures are ignored.
      if(code == -3 || code == -1) {
         this.player.lastFailureMessage = message;
      }

   }

   @Override
   public final void onLoaded(LoadResult result) {
      Audioplayer_Main.onLoadResult(this.player, this.item, result);
   }
}
