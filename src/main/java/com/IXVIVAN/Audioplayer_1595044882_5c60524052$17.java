/*
 * Handles track info for one item: it removes dialog 3 and the progress display, fills the
 * activity's info fields from the item and the received info, refreshes them and opens the track
 * information dialog.
 */
package com.IXVIVAN;

final class Audioplayer_1595044882_5c60524052$17 implements TrackInfoListener {
	final Audioplayer_1595044882_5c60524052 activity;
	final AudioItem item;

	 Audioplayer_1595044882_5c60524052$17(Audioplayer_1595044882_5c60524052 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		activity.removeDialog(3);
		Audioplayer_1595044882_5c60524052.hideProgress(activity);
		activity.infoStationName = item.name;

		// A null info still opens the dialog, with empty artist, title and album rather than
		// values left from an earlier item.
		if (info != null)
		{
			activity.infoArtist = info.artist;
			activity.infoTitle = info.title;
			activity.infoAlbum = info.album;
		}
		else
		{
			// No track info available
			activity.infoArtist = "";
			activity.infoTitle = "";
			activity.infoAlbum = "";
		}
		activity.infoDetails = "";
		activity.infoUrl = item.url;
		Audioplayer_1595044882_5c60524052.updateTrackInfo(activity);
		activity.infoDialogPending = true;

		Audioplayer_1595044882_5c60524052.showStatus(activity);
		activity.showDialog(2); // Show the track information dialog
	}
}
