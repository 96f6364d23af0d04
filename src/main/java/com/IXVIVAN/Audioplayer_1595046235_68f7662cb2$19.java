/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, leaving all
 * info fields unchanged.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class Audioplayer_1595046235_68f7662cb2$19
  implements Runnable
{
  final Audioplayer_1595046235_68f7662cb2 outer;

  Audioplayer_1595046235_68f7662cb2$19(Audioplayer_1595046235_68f7662cb2 activity)
  {
    this.outer = activity;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
