/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.IXVIVAN;

final class Audioplayer_1595043297_e75d5c61ab$19 implements Runnable {
    final Audioplayer_1595043297_e75d5c61ab owner;

    Audioplayer_1595043297_e75d5c61ab$19( Audioplayer_1595043297_e75d5c61ab owner ) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog( 3);
        android.widget.Toast.makeText( owner, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
    }
}
