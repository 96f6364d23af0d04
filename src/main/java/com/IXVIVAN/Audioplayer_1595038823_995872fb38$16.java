/*
 * Passes AudioLoader results for one captured AudioItem back to the player, forwarding loaded
 * results and keeping some error messages.
 */
package com.IXVIVAN;

final class Audioplayer_1595038823_995872fb38$16 implements AudioLoader.Callback {

final Audioplayer_1595038823_995872fb38 player;
final AudioItem item;

 Audioplayer_1595038823_995872fb38$16(Audioplayer_1595038823_995872fb38 player, AudioItem audioitem)
  {
    
    this.player = player;
    
    item = audioitem;
    
  }

@Override
public final void onResult(LoadResult loadresult)
  {
    Audioplayer_1595038823_995872fb38.onTrackLoaded(player, item, loadresult);
  }

@Override
public final void onError(String message, int code)
  {
    // Only codes -3 and -1 store the message on the player; any other error code is ignored here.
    if(code == -3 || code == -1)     
        player.errorMessage = message;
  }
}
