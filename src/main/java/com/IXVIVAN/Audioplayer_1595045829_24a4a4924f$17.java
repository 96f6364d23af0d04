/*
 * Listener that, when track info arrives for one AudioItem, fills the activity's info fields and
 * swaps dialog 3 for dialog 2. Title and description always come from the item, and notes are
 * always cleared. Artist, album and genre come from the TrackInfo.
 */
package com.IXVIVAN;

final class Audioplayer_1595045829_24a4a4924f$17 implements TrackInfoListener
{
    final Audioplayer_1595045829_24a4a4924f outer;
    final AudioItem item;

    Audioplayer_1595045829_24a4a4924f$17(Audioplayer_1595045829_24a4a4924f activity, final AudioItem audioItem)
    {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Replace the waiting dialog (3) with the track info dialog (2)
        outer.removeDialog(3);
        Audioplayer_1595045829_24a4a4924f.clearPendingTrackInfo(outer);
        outer.infoTitle = item.title;

        // A null TrackInfo still leads to dialog 2, with the three fields set to empty strings
        // rather than left null or holding a previous track's values.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }

        outer.infoNotes = "";
        outer.infoDescription = item.description;
        Audioplayer_1595045829_24a4a4924f.updateTrackInfoDialog(outer);
        outer.trackInfoShown = true;
        // This calls refreshViews after setting trackInfoShown.
        Audioplayer_1595045829_24a4a4924f.refreshViews(outer);
        outer.showDialog(2);
    }
}
