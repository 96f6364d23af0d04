/*
 * Opens the track information dialog for one item that has no track info: it removes dialog 3 and
 * the progress display, shows the item's name and url, and leaves every other info field empty.
 */
package com.IXVIVAN;

final class Audioplayer_1595044882_5c60524052$18 implements Runnable {
	final Audioplayer_1595044882_5c60524052 activity;
	final AudioItem item;

	 Audioplayer_1595044882_5c60524052$18(Audioplayer_1595044882_5c60524052 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audioplayer_1595044882_5c60524052.hideProgress(activity);
		activity.infoStationName = item.name;
		// No track info available
		activity.infoArtist = "";
		activity.infoTitle = "";
		activity.infoAlbum = "";
		activity.infoDetails = "";
		// These are the same fields, in the same order, as the null-info path of the
		// TrackInfoListener.
		activity.infoUrl = item.url;
		Audioplayer_1595044882_5c60524052.updateTrackInfo(activity);
		activity.infoDialogPending = true;
		Audioplayer_1595044882_5c60524052.showStatus(activity);
		activity.showDialog(2); // Show the track information dialog
	}
}
