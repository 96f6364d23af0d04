/*
 * Passes the outcome of loading one audio item back to its player: results go to the player's
 * static onTrackLoaded handler with the stored item.
 */
package com.IXVIVAN;

final class Audioplayer_1595039192_a7aef41b61$16 implements AudioLoader.Callback
{
 final Audioplayer_1595039192_a7aef41b61 player;
 final AudioItem item;

 Audioplayer_1595039192_a7aef41b61$16(Audioplayer_1595039192_a7aef41b61 player, AudioItem item)
 {
   this.player = player;
   this.item = item;
 }

 @Override
 public final void onLoadResult(LoadResult result) {
		Audioplayer_1595039192_a7aef41b61.onTrackLoaded(player, item, result);
	}

  @Override
  public final void onError(String message, int errorType)
  {
    // Only error types -3 and -1 record the message on the player; any other type is ignored and
    // errorMessage keeps its earlier value.
    if ((errorType == -3) || (errorType == -1))
      player.errorMessage = message;
  }
}
