/*
 * Handles a track info lookup for one item: it clears the pending lookup, copies the item's title
 * and URL and the returned artist, album and genre onto the player, then updates the info dialog,
 * marks the info ready and refreshes the views.
 */
package com.IXVIVAN;

final class Audioplayer_1595039192_a7aef41b61$17 implements TrackInfoListener
{
 final Audioplayer_1595039192_a7aef41b61 player;
 final AudioItem item;

 Audioplayer_1595039192_a7aef41b61$17(Audioplayer_1595039192_a7aef41b61 player, AudioItem item)
 {
   this.player = player;
   this.item = item;
 }

 @Override
 public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		Audioplayer_1595039192_a7aef41b61.clearPendingTrackInfo(player);
		player.trackTitle = item.title;
		if (trackInfo != null) {
			player.trackArtist = trackInfo.artist;
			player.trackAlbum = trackInfo.album;
			player.trackGenre = trackInfo.genre;
		} else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackGenre = "";
		}

		player.trackNotes = "";
		player.trackUrl = item.url;
		Audioplayer_1595039192_a7aef41b61.updateTrackInfoDialog(player);

		player.trackInfoReady = true;

		Audioplayer_1595039192_a7aef41b61.refreshViews(player);
		player.showDialog(2);
	}
}
