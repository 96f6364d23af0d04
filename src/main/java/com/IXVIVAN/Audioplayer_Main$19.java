package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_Main$19 implements Runnable {
   final Audioplayer_Main this$0;

   Audioplayer_Main$19(Audioplayer_Main activity) {
      this.this$0 = activity;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      // The duration value 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
   }
}
