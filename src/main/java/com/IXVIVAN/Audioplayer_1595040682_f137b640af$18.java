/*
 * Shows dialog 2 for an item using only its title and location, with the artist, album, genre and
 * comment fields blanked.
 */
package com.IXVIVAN;

//Runnable
final class Audioplayer_1595040682_f137b640af$18 implements Runnable
{
	final Audioplayer_1595040682_f137b640af activity;
	final AudioItem item;
	Audioplayer_1595040682_f137b640af$18(Audioplayer_1595040682_f137b640af activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		Audioplayer_1595040682_f137b640af.clearPendingTrackInfo(this.activity);
		this.activity.infoTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoGenre = "";
		this.activity.infoComment = "";
		this.activity.infoLocation = this.item.location;
		Audioplayer_1595040682_f137b640af.updateTrackInfoDialog(this.activity);
		// infoReady is set after the dialog text is updated and before refreshViews, in the same
		// order the track info listener uses.
		this.activity.infoReady = true;
		Audioplayer_1595040682_f137b640af.refreshViews(this.activity);
		this.activity.showDialog(2);
	}
}
