/*
 * Callback for loading one audio item: a result is passed with the owner and item to
 * onTrackLoaded, and an error message is kept in the owner only for codes -3 and -1; other codes
 * are ignored.
 */
package com.IXVIVAN;

final class Audioplayer_1595043297_e75d5c61ab$16 implements AudioLoader.Callback {
    final Audioplayer_1595043297_e75d5c61ab owner;
    final AudioItem item;

    Audioplayer_1595043297_e75d5c61ab$16(Audioplayer_1595043297_e75d5c61ab owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    final public void onResult( LoadResult result) {
        Audioplayer_1595043297_e75d5c61ab.onTrackLoaded( this.owner, this.item, result);
    }

    @Override
    final public void onError(String message, int code) {
        if(code == -3 || code == -1) {
            this.owner.lastErrorMessage = message;
        } 
    }
}
