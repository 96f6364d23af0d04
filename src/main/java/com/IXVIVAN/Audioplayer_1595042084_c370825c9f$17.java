/*
 * Handles loaded track info by closing dialog 3, clearing the pending request, copying the item's
 * title and URL into the player, then refreshing views and showing dialog 2.
 */
package com.IXVIVAN;

// Fills in the track info fields and shows the track info dialog
final class Audioplayer_1595042084_c370825c9f$17 implements TrackInfoListener
	{

		Audioplayer_1595042084_c370825c9f$17(Audioplayer_1595042084_c370825c9f player, AudioItem audioItem)
		{
			this.player = player;
			this.audioItem = audioItem;
		}

		@Override
		public final void onInfoLoaded(TrackInfo info)
		{
			player.removeDialog(3);
			Audioplayer_1595042084_c370825c9f.clearPendingTrackInfo(player);
			player.trackTitle = audioItem.title;
			// A null info still opens the dialog, with artist, album and genre blanked so no
			// values from an earlier track remain.
			if (info != null)
			{
				player.trackArtist = info.artist;
				player.trackAlbum = info.album;
				player.trackGenre = info.genre;
			} else
			{
				player.trackArtist = "";
				player.trackAlbum = "";
				player.trackGenre = "";
			}
			player.trackComment = "";
			player.trackUrl = audioItem.url;
			Audioplayer_1595042084_c370825c9f.updateTrackInfoDialog(player);
			player.trackInfoReady = true;
			Audioplayer_1595042084_c370825c9f.refreshViews(player);
			// Dialog 2 opens last, after every field and the ready flag are set.
			player.showDialog(2);
		}

		final Audioplayer_1595042084_c370825c9f player;
		final AudioItem audioItem;
	}
