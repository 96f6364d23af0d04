/*
 * Fills the player's track info using only the item: title and description come from the item, and
 * the other fields are blank. Before that it removes dialog 3, clears pending info and refreshes
 * views; afterwards it updates the info dialog, marks it ready and shows dialog 2.
 */
package com.IXVIVAN;

final class ShowTrackRunnable implements Runnable
{
	final AudioItem item;
	final Audioplayer_1595041754_5aeeae8922 outer;

	ShowTrackRunnable(Audioplayer_1595041754_5aeeae8922 player, AudioItem item)
	{
		this.outer = player;
		this.item = item;
	}

	@Override
	public void run()
	{
		this.outer.removeDialog(3);
		Audioplayer_1595041754_5aeeae8922.clearPendingTrackInfo(this.outer);
		Audioplayer_1595041754_5aeeae8922.refreshViews(this.outer);
		this.outer.infoTitle = this.item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;
		Audioplayer_1595041754_5aeeae8922.updateTrackInfoDialog(this.outer);
		this.outer.infoReady = true;
		this.outer.showDialog(2);
	}
}
