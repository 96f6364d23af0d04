/*
 * Handles arriving track info for one captured item: the outer player's track info fields are
 * filled, then dialog 3 is closed and dialog 2 shown. Title and description always come from the
 * item; artist, album and genre come from the info, or are blank when it is null, and the comment
 * is always blank.
 */
package com.IXVIVAN;

final class Audioplayer_1595041971_a6c5278778$17
    implements TrackInfoListener
{

    final Audioplayer_1595041971_a6c5278778 outer;
    final AudioItem item;

    Audioplayer_1595041971_a6c5278778$17(Audioplayer_1595041971_a6c5278778 audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1595041971_a6c5278778.clearPendingTrackInfo(outer);
        outer.trackInfoTitle = item.title;
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoGenre = trackinfo.genre;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }
        outer.trackInfoComment = "";
        outer.trackInfoDescription = item.description;
        // Fields are set before the dialog update, and trackInfoLoaded before refreshViews, so
        // both see the new values.
        Audioplayer_1595041971_a6c5278778.updateTrackInfoDialog(outer);
        outer.trackInfoLoaded = true;
        Audioplayer_1595041971_a6c5278778.refreshViews(outer);
        outer.showDialog(2);
    }
}
