/*
 * Forwards a load result, with the stored item, to the activity's track-loaded handler; an error
 * only records its message, and only for codes -3 and -1.
 */
package com.IXVIVAN;

// Receives the loader result for an audio item
final class AudioplayerActivity$16 implements AudioLoader.Callback {
  final AudioplayerActivity outer;
  final AudioItem audioItem;
  
  AudioplayerActivity$16(AudioplayerActivity outer, AudioItem audioItem) {
    this.outer = outer;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void onLoadResult(LoadResult result) {
    AudioplayerActivity.onTrackLoaded(this.outer, this.audioItem, result);
  }
  
  @Override
  public final void onError(String message, int loadResult) {
    // Any other code is dropped, so loadErrorMessage keeps whatever value it had before.
    if (loadResult == -3 || loadResult == -1) {
      this.outer.loadErrorMessage = message;
    }
  }
}
