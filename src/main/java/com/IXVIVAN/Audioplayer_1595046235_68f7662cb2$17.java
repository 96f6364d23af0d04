/*
 * Fills the activity's track-info fields for one item once info arrives, then shows dialog 2. It
 * first removes dialog 3 and clears the pending request; a null trackInfo leaves artist, album and
 * genre empty.
 */
package com.IXVIVAN;

final class Audioplayer_1595046235_68f7662cb2$17
  implements TrackInfoListener
{
  final Audioplayer_1595046235_68f7662cb2 outer;
  final AudioItem item;

  Audioplayer_1595046235_68f7662cb2$17(Audioplayer_1595046235_68f7662cb2 activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    Audioplayer_1595046235_68f7662cb2.clearPendingTrackInfo(this.outer);
    this.outer.infoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoGenre = trackInfo.genre;
    }
    else
    {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
    }
    this.outer.infoComment = "";
    this.outer.infoLocation = this.item.location;
    Audioplayer_1595046235_68f7662cb2.updateTrackInfoDialog(this.outer);
    // infoReady is set only after updateTrackInfoDialog has used the new fields, and before the
    // views are refreshed.
    this.outer.infoReady = true;
    Audioplayer_1595046235_68f7662cb2.refreshViews(this.outer);
    this.outer.showDialog(2);
  }
}
