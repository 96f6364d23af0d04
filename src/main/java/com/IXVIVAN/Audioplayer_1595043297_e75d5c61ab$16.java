package com.IXVIVAN;

final class Audioplayer_1595043297_e75d5c61ab$16 implements AudioLoader.Callback {
    final Audioplayer_1595043297_e75d5c61ab owner_;
    final AudioItem atrack_;

    Audioplayer_1595043297_e75d5c61ab$16(Audioplayer_1595043297_e75d5c61ab aAudioplayer_1595043297_e75d5c61ab, AudioItem aAudioItem) {
        this.owner_ = aAudioplayer_1595043297_e75d5c61ab;
        this.atrack_ = aAudioItem;
    }

    @Override
    final public void onResult( LoadResult aLoadResult) {
        Audioplayer_1595043297_e75d5c61ab.access$2900( this.owner_, this.atrack_, aLoadResult);
    }

    @Override
    final public void onError(String aString, int aInt) {
        // Only error codes -3 and -1 record their message; other codes are ignored.
        if(aInt == -3 || aInt == -1) {
            this.owner_.lastErrorMessage = aString;
        } 
    }
}
