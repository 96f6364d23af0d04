/*
 * Does the same completion steps as the track-info listener, but with no track info: only the
 * title and URL come from the item.
 */
package com.IXVIVAN;

final class Audioplayer_1595046030_b08a48b668$18 implements Runnable
{
	final Audioplayer_1595046030_b08a48b668 outer;
	final AudioItem item;

	Audioplayer_1595046030_b08a48b668$18(Audioplayer_1595046030_b08a48b668 activity, AudioItem audioItem)
	{
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1595046030_b08a48b668.clearPendingTrackInfo(outer);

		outer.title = item.title;
		// Artist, album, genre and subtitle are cleared so that values from an earlier track are
		// not shown.
		outer.artist = "";
		outer.album = "";
		outer.genre = "";
		outer.subtitle = "";
		outer.url = item.url;

		Audioplayer_1595046030_b08a48b668.updateTrackInfoDialog(outer);

		// ready is set only after every field and the dialog are updated.
		outer.ready = true;
		Audioplayer_1595046030_b08a48b668.refreshViews(outer);
		outer.showDialog(2);
	}
}
