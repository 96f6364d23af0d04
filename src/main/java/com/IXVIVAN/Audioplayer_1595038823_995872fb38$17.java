/*
 * Fills the player's track info fields for one captured item from a lookup result, then refreshes
 * the views and shows dialog 2 after removing dialog 3.
 */
package com.IXVIVAN;

final class Audioplayer_1595038823_995872fb38$17 implements TrackInfoListener {

final Audioplayer_1595038823_995872fb38 player;
final AudioItem item;

 Audioplayer_1595038823_995872fb38$17(Audioplayer_1595038823_995872fb38 player, AudioItem audioitem)
  {
    
    this.player = player;
    
    item = audioitem;
    
  }

@Override
public final void onTrackInfo(TrackInfo trackinfo)
  {
    player.removeDialog(3);
    Audioplayer_1595038823_995872fb38.clearPendingTrackInfo(player);
    player.infoTitle = item.title;
    // A null result still shows the dialog, with artist, album and genre set to empty strings
    // instead of keeping earlier values.
    if(trackinfo != null)
    {
        player.infoArtist = trackinfo.artist;
        player.infoAlbum = trackinfo.album;
        player.infoGenre = trackinfo.genre;
    } else
    {
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
    }
    player.infoExtra = "";
    player.infoDescription = item.description;
    Audioplayer_1595038823_995872fb38.updateTrackInfoDialog(player);
    // The flag is set before refreshViews and showDialog run.
    player.hasTrackInfo = true;
    Audioplayer_1595038823_995872fb38.refreshViews(player);
    player.showDialog(2);
  }
}
