/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained, in place of any
 * info dialog.
 */
package com.IXVIVAN;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1595039718_303e5f2bf2 outer;

    TrackInfoErrorRunnable(final Audioplayer_1595039718_303e5f2bf2 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, 
            R.string.unable_to_get_track_info, 
            Toast.LENGTH_LONG).show();
    }

}
