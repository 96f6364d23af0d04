/*
 * Runnable that shows dialog 2 for one AudioItem without any track metadata. It drops dialog 3,
 * clears the pending request, takes title and description from the item, and blanks artist, album,
 * genre and notes.
 */
package com.IXVIVAN;

final class Audioplayer_1595045829_24a4a4924f$18 implements Runnable
{
    final Audioplayer_1595045829_24a4a4924f outer;
    final AudioItem item;

    Audioplayer_1595045829_24a4a4924f$18(Audioplayer_1595045829_24a4a4924f activity, final AudioItem audioItem)
    {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1595045829_24a4a4924f.clearPendingTrackInfo(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoNotes = "";
        outer.infoDescription = item.description;
        Audioplayer_1595045829_24a4a4924f.updateTrackInfoDialog(outer);
        // The steps match the null-TrackInfo path of the $17 listener.
        outer.trackInfoShown = true;
        Audioplayer_1595045829_24a4a4924f.refreshViews(outer);
        outer.showDialog(2);
    }
}
