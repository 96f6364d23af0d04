/*
 * Fills the activity's info fields for one item with no metadata. It removes dialog 3 and clears
 * the pending request, keeps only the item's title and location, blanks artist, album, genre and
 * comment, then marks info ready, refreshes the views and shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595046235_68f7662cb2$18
  implements Runnable
{
  final Audioplayer_1595046235_68f7662cb2 outer;
  final AudioItem item;

  Audioplayer_1595046235_68f7662cb2$18(Audioplayer_1595046235_68f7662cb2 activity, AudioItem audioItem)
  {
    this.outer = activity;
    this.item = audioItem;
  }
  
  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer_1595046235_68f7662cb2.clearPendingTrackInfo(this.outer);
    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoGenre = "";
    this.outer.infoComment = "";
    this.outer.infoLocation = this.item.location;
    Audioplayer_1595046235_68f7662cb2.updateTrackInfoDialog(this.outer);
    this.outer.infoReady = true;
    Audioplayer_1595046235_68f7662cb2.refreshViews(this.outer);
    this.outer.showDialog(2);
  }
}
