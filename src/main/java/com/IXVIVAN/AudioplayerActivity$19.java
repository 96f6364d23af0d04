/*
 * Handles a failed track info fetch by removing dialog 3 and showing a long toast saying the info
 * could not be retrieved.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
  final AudioplayerActivity outer;
  
  AudioplayerActivity$19(AudioplayerActivity outer) {
    this.outer = outer;
  }
  
  @Override
  public final void run() {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
