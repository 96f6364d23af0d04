/*
 * Fills the activity's track info fields from a fetched TrackInfo, or with empty strings when it
 * is null, then shows dialog 2. Dialog 3 is removed and the pending fetch cleared first.
 * updateTrackInfoDialog runs only after every field is set so it sees the new values, and
 * infoDialogShown is set before refreshViews and showDialog.
 */
package com.IXVIVAN;

// Shows the track info dialog once the track info has been fetched
final class AudioplayerActivity$17 implements TrackInfoListener {
  final AudioplayerActivity outer;
  final AudioItem audioItem;
  
  AudioplayerActivity$17(AudioplayerActivity outer, AudioItem audioItem) {
    this.outer = outer;
    this.audioItem = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.outer.removeDialog(3);
    AudioplayerActivity.clearPendingTrackInfo(this.outer);
    this.outer.infoItemTitle = this.audioItem.title;
    if (trackInfo != null) {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoTitle = trackInfo.title;
      this.outer.infoAlbum = trackInfo.album;
    }
    else {
      this.outer.infoAlbum = this.outer.infoArtist = this.outer.infoTitle = "";
    }
    // infoComment is never taken from trackInfo, so it ends up empty in both branches.
    this.outer.infoComment = "";
    this.outer.infoItemDescription = this.audioItem.description;
    AudioplayerActivity.updateTrackInfoDialog(this.outer);
    this.outer.infoDialogShown = true;
    AudioplayerActivity.refreshViews(this.outer);
    this.outer.showDialog(2);
  }
}
