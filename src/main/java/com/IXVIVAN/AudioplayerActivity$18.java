/*
 * Runs the same dialog sequence as the fetched-info callback but with no fetched data: it removes
 * dialog 3, clears the pending fetch, copies the item's title and description, blanks artist,
 * title, album and comment, updates the dialog, marks it shown, refreshes views and shows dialog
 * 2.
 */
package com.IXVIVAN;

// Shows the track info dialog without fetched track info
final class AudioplayerActivity$18 implements Runnable {
  final AudioplayerActivity outer;
  final AudioItem audioItem;
  
  AudioplayerActivity$18(AudioplayerActivity outer, AudioItem audioItem) {
    this.outer = outer;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void run() {
    this.outer.removeDialog(3);
    AudioplayerActivity.clearPendingTrackInfo(this.outer);
    this.outer.infoItemTitle = this.audioItem.title;
    this.outer.infoArtist = this.outer.infoTitle = this.outer.infoAlbum = this.outer.infoComment = "";
    this.outer.infoItemDescription = this.audioItem.description;
    AudioplayerActivity.updateTrackInfoDialog(this.outer);
    this.outer.infoDialogShown = true;
    AudioplayerActivity.refreshViews(this.outer);
    this.outer.showDialog(2);
  }
}
