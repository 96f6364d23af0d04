/*
 * Shows track info with no track data: the title and description come from the item, and every
 * track field is set to empty before the same view updates and dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595040594_489de367e6$18 implements Runnable {
	final Audioplayer_1595040594_489de367e6 owner;
	final AudioItem item;
	Audioplayer_1595040594_489de367e6$18(Audioplayer_1595040594_489de367e6 owner
			, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.hideProgress();
		owner.itemTitle = item.title;
		owner.trackArtist = "";
		owner.trackTitle = "";
		owner.trackAlbum = "";
		owner.trackComment = "";
		owner.itemDescription = item.description;
		
		owner.updateTrackInfoViews();
		owner.showingTrackInfo = true;
		owner.refreshPlayerViews();
		owner.showDialog(2);
	}

}
