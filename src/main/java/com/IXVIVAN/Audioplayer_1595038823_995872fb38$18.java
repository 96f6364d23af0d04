/*
 * Shows track info for one captured item using only its title and description, taking the same
 * steps $17 takes when its lookup result is null.
 */
package com.IXVIVAN;

final class Audioplayer_1595038823_995872fb38$18 implements Runnable {

final Audioplayer_1595038823_995872fb38 player;
final AudioItem item;

 Audioplayer_1595038823_995872fb38$18(Audioplayer_1595038823_995872fb38 player, AudioItem audioitem)
  {
    
    this.player = player;
    
    item = audioitem;
    
  }

@Override
public final void run()
  {
    // Dialog 3 is removed and the pending lookup cleared before any field changes.
    player.removeDialog(3);
    Audioplayer_1595038823_995872fb38.clearPendingTrackInfo(player);
    player.infoTitle = item.title;
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoGenre = "";
    player.infoExtra = "";
    player.infoDescription = item.description;
    Audioplayer_1595038823_995872fb38.updateTrackInfoDialog(player);
    player.hasTrackInfo = true;
    Audioplayer_1595038823_995872fb38.refreshViews(player);
    player.showDialog(2);
  }
}
