/*
 * Copies the track info received for an item into the player's info fields, then shows dialog 2
 * after removing dialog 3.
 */
package com.IXVIVAN;

final class TrackInfoCallback implements TrackInfoListener
{
	final AudioItem item;
	final Audioplayer_1595041573_35bf5d74a5 outer;


	TrackInfoCallback(final Audioplayer_1595041573_35bf5d74a5 audioplayer, final AudioItem audioItem)
	{
		outer = audioplayer;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackinfo)
	{
		outer.removeDialog(3);

		// cancel title animation
		outer.cancelAnimateTitle();

		outer.infoTitle = item.title;

		// A null result does not fail the callback; artist, album and comment are set to empty
		// strings instead.
		if (trackinfo != null) {

			outer.infoArtist = trackinfo.artist;
			outer.infoAlbum = trackinfo.album;
			outer.infoComment = trackinfo.comment;
		}
		else {

			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoComment = "";
		}

		outer.infoNotes = "";

		outer.infoDescription = item.description;

		outer.updateContentDescription();

		outer.showingTrackInfo = true;

		// animate title
		outer.animateTitle();

		outer.showDialog(2);
	}
}
