/*
 * Runnable that shows the track-info dialog with only the title and location taken from the
 * captured AudioItem, and with artist, album, year and comment blanked. The fields are set before
 * updateTrackInfoDialog runs, and trackInfoReady is raised before refreshViews and showDialog.
 */
package com.IXVIVAN;

final class Audioplayer$18 implements Runnable
{
    final Audioplayer player;
    final AudioItem audioItem;

    Audioplayer$18(Audioplayer audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        // This is the same result as the track-info callback with no trackinfo.
        player.removeDialog(Audioplayer.DIALOG_LOOKING_UP);
        Audioplayer.clearPendingTrackInfo(player);
        player.trackTitle = audioItem.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackComment = "";
        player.trackLocation = audioItem.location;
        Audioplayer.updateTrackInfoDialog(player);
        player.trackInfoReady = true;
        Audioplayer.refreshViews(player);
        player.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }
}
