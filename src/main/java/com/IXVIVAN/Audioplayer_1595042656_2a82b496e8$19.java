package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595042656_2a82b496e8$19
  implements Runnable
{
  final Audioplayer_1595042656_2a82b496e8 this$0;

  Audioplayer_1595042656_2a82b496e8$19(Audioplayer_1595042656_2a82b496e8 paramAudioplayer_1595042656_2a82b496e8)
  {
    this$0 = paramAudioplayer_1595042656_2a82b496e8;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // The literal 1 is Toast.LENGTH_LONG. Dialog 2 is not shown on this path.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
