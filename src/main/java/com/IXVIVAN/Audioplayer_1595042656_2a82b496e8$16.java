/*
 * Bridges an AudioLoader.Callback to the player: a finished load goes, with the item captured at
 * construction, to the player's static onTrackLoaded, and status messages may be stored on the
 * player.
 */
package com.IXVIVAN;

final class Audioplayer_1595042656_2a82b496e8$16
  implements AudioLoader.Callback
{
  final Audioplayer_1595042656_2a82b496e8 player;
  final AudioItem item;

  Audioplayer_1595042656_2a82b496e8$16(Audioplayer_1595042656_2a82b496e8 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onLoaded(LoadResult result)
  {
    // The result is passed on unchanged; this class adds only the captured player and item.
    Audioplayer_1595042656_2a82b496e8.onTrackLoaded(player, item, result);
  }

  @Override
  public final void onStatus(String message, int code)
  {
    // Keep the message only for the -3 and -1 status codes
    if ((code == -3) || (code == -1))
      player.statusMessage = message;
  }
}
