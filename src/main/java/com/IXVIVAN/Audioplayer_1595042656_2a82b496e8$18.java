/*
 * Runnable that removes dialog 3, clears pending track info and shows dialog 2 with only the
 * captured item's title and description.
 */
package com.IXVIVAN;

final class Audioplayer_1595042656_2a82b496e8$18
  implements Runnable
{
  final Audioplayer_1595042656_2a82b496e8 player;
  final AudioItem item;

  Audioplayer_1595042656_2a82b496e8$18(Audioplayer_1595042656_2a82b496e8 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    Audioplayer_1595042656_2a82b496e8.clearPendingTrackInfo(player);
    // Same as the listener with no track info.
    player.infoTitle = item.title;
    // Artist, album, details and comment are set to empty strings, never left holding values from
    // an earlier track.
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoDetails = "";
    player.infoComment = "";
    player.infoDescription = item.description;
    Audioplayer_1595042656_2a82b496e8.updateTrackInfoDialog(player);
    // Set after updateTrackInfoDialog and before refreshViews, in the same order as the listener.
    player.infoReady = true;
    Audioplayer_1595042656_2a82b496e8.refreshViews(player);
    player.showDialog(2);
  }
}
