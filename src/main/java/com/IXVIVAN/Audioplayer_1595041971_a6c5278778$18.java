/*
 * Runnable that fills the outer player's track info from the captured item alone, with blank
 * artist, album, genre and comment, then follows the same order as the track info listener: close
 * dialog 3, clear the pending request, update the dialog, mark loaded, refresh and show dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595041971_a6c5278778$18
    implements Runnable
{

    final Audioplayer_1595041971_a6c5278778 outer;
    final AudioItem item;

    Audioplayer_1595041971_a6c5278778$18(Audioplayer_1595041971_a6c5278778 audioplayer, AudioItem audioitem)
    {
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1595041971_a6c5278778.clearPendingTrackInfo(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoGenre = "";
        outer.trackInfoComment = "";
        outer.trackInfoDescription = item.description;
        Audioplayer_1595041971_a6c5278778.updateTrackInfoDialog(outer);
        outer.trackInfoLoaded = true;
        Audioplayer_1595041971_a6c5278778.refreshViews(outer);
        outer.showDialog(2);
    }
}
