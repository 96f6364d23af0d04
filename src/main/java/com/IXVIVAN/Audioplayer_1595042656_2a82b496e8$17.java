/*
 * Takes track info for one captured item, fills the player's info fields from it and the item,
 * then refreshes views and shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595042656_2a82b496e8$17
  implements TrackInfoListener
{
  final Audioplayer_1595042656_2a82b496e8 player;
  final AudioItem item;

  Audioplayer_1595042656_2a82b496e8$17(Audioplayer_1595042656_2a82b496e8 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    player.removeDialog(3);
    Audioplayer_1595042656_2a82b496e8.clearPendingTrackInfo(player);
    player.infoTitle = item.title;
    // A null info still reaches dialog 2, with artist, album and details set to empty strings
    // rather than null.
    if (info != null)
    {
      player.infoArtist = info.artist;
      player.infoAlbum = info.album;
      player.infoDetails = info.details;
    }
    else
    {
      player.infoArtist = "";
      player.infoAlbum = "";
      player.infoDetails = "";
    }
    // Comment is cleared on every call, and title and description always come from the item, never
    // from info.
    player.infoComment = "";
    player.infoDescription = item.description;
    Audioplayer_1595042656_2a82b496e8.updateTrackInfoDialog(player);
    // infoReady is set only after updateTrackInfoDialog has run with the new fields.
    player.infoReady = true;
    Audioplayer_1595042656_2a82b496e8.refreshViews(player);
    player.showDialog(2);
  }
}
