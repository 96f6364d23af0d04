package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595038823_995872fb38$19 implements Runnable {

final Audioplayer_1595038823_995872fb38 this$0;

 Audioplayer_1595038823_995872fb38$19(Audioplayer_1595038823_995872fb38 audioplayer_1595038823_995872fb38)
  {
    
    this.this$0 = audioplayer_1595038823_995872fb38;

  }

@Override
public final void run()
  {
    this$0.removeDialog(3);
    // Removes dialog 3 and then shows a long toast; 1 is Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
