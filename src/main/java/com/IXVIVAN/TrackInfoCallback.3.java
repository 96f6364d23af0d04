/*
 * Fills the player's track info when fetched info arrives. Title and description come from the
 * item. Artist, album and genre come from the info, or are blank when the info is null, and the
 * comment is always blank. It first removes dialog 3 and clears pending info; afterwards it marks
 * the info ready, refreshes views and shows dialog 2.
 */
package com.IXVIVAN;

final class TrackInfoCallback implements TrackInfoListener
{
	final Audioplayer_1595041754_5aeeae8922 outer;
	final AudioItem item;

	TrackInfoCallback(Audioplayer_1595041754_5aeeae8922 player, AudioItem item)
	{
		this.outer = player;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info)
	{
		this.outer.removeDialog(3);
		Audioplayer_1595041754_5aeeae8922.clearPendingTrackInfo(this.outer);
		this.outer.infoTitle = this.item.title;
		if (info != null)
		{
			this.outer.infoArtist = info.artist;
			this.outer.infoAlbum = info.album;
			this.outer.infoGenre = info.genre;
		}
		else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
		}
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;
		Audioplayer_1595041754_5aeeae8922.updateTrackInfoDialog(this.outer);
		this.outer.infoReady = true;
		Audioplayer_1595041754_5aeeae8922.refreshViews(this.outer);
		this.outer.showDialog(2);
	}

}
