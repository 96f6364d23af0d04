/*
 * Runnable that fills the player's track-info fields from the item alone, leaving artist, album,
 * comment and notes empty, then shows dialog 2 after removing dialog 3.
 */
package com.IXVIVAN;

final class ShowTrackInfoTask implements Runnable
{
	final AudioItem item;
	final Audioplayer_1595041573_35bf5d74a5 outer;

	ShowTrackInfoTask(final Audioplayer_1595041573_35bf5d74a5 audioplayer, final AudioItem audioItem)
	{
		outer = audioplayer;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);

		// cancel title animation
		outer.cancelAnimateTitle();

		// The title animation is restarted before the fields change, whereas TrackInfoCallback
		// restarts it after setting them.
		outer.animateTitle();

		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoComment = "";
		outer.infoNotes = "";

		outer.infoDescription = item.description;

		outer.updateContentDescription();

		outer.showingTrackInfo = true;

		outer.showDialog(2);
	}

}
