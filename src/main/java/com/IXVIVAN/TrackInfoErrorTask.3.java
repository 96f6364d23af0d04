/*
 * Removes the player's dialog 3 and then shows a long toast with the unable_to_get_track_info
 * string, packaged as a Runnable for the player.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audioplayer_1595042800_3da9fde276 player;
    
    TrackInfoErrorTask(Audioplayer_1595042800_3da9fde276 player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
