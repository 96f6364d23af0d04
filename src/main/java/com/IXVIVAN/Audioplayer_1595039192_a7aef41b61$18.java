/*
 * Completes the track info flow without lookup data: it clears the pending lookup, keeps only the
 * item's title and URL, blanks artist, album, genre and notes, then marks the info ready and
 * refreshes the views, the same as the listener's null-result path.
 */
package com.IXVIVAN;

final class Audioplayer_1595039192_a7aef41b61$18 implements Runnable
{
 final Audioplayer_1595039192_a7aef41b61 player;
 final AudioItem item;

 Audioplayer_1595039192_a7aef41b61$18(Audioplayer_1595039192_a7aef41b61 player, AudioItem item)
 {
   this.player = player;
   this.item = item;
 }

 @Override
 public final void run() {
		player.removeDialog(3);
		Audioplayer_1595039192_a7aef41b61.clearPendingTrackInfo(player);
		player.trackTitle = item.title;
		player.trackArtist = "";
		player.trackAlbum = "";

		player.trackGenre = "";
		player.trackNotes = "";
		player.trackUrl = item.url;
		Audioplayer_1595039192_a7aef41b61.updateTrackInfoDialog(player);

		player.trackInfoReady = true;
		Audioplayer_1595039192_a7aef41b61.refreshViews(player);
		player.showDialog(2);
	}
}
