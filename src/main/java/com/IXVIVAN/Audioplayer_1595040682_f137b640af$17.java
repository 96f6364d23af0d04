/*
 * Receives track info for one item, fills the player's info fields from it and then shows dialog
 * 2. The pending request is cleared first, and a null result gives a blank artist, album and
 * genre.
 */
package com.IXVIVAN;

//TrackInfoListener
final class Audioplayer_1595040682_f137b640af$17 implements TrackInfoListener
{
	final Audioplayer_1595040682_f137b640af activity;
	final AudioItem item;
	Audioplayer_1595040682_f137b640af$17(Audioplayer_1595040682_f137b640af activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.activity.removeDialog(3);
		Audioplayer_1595040682_f137b640af.clearPendingTrackInfo(this.activity);
		this.activity.infoTitle = this.item.title;
		if (trackInfo != null)
		{
			this.activity.infoArtist = trackInfo.artist;
			this.activity.infoAlbum = trackInfo.album;
			this.activity.infoGenre = trackInfo.genre;
		}
		else
		{
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoGenre = "";
		}
		// The comment is blanked and the location comes from the item on both branches, so only
		// these three fields depend on the track info.
		this.activity.infoComment = "";
		this.activity.infoLocation = this.item.location;
		Audioplayer_1595040682_f137b640af.updateTrackInfoDialog(this.activity);
		this.activity.infoReady = true;
		Audioplayer_1595040682_f137b640af.refreshViews(this.activity);
		this.activity.showDialog(2);
	}
}
