/*
 * Callback that fills the player's track fields when a track-info lookup finishes, then shows the
 * info dialog. Title and location always come from the captured AudioItem, while artist, album and
 * year come from the result, and the comment is always cleared. All fields are written before
 * updateTrackInfoDialog runs, and trackInfoReady is set before refreshViews and showDialog.
 */
package com.IXVIVAN;

final class Audioplayer$17 implements TrackInfoListener
{
    final Audioplayer player;
    final AudioItem audioItem;

    Audioplayer$17(Audioplayer audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // The waiting dialog is dismissed before the info dialog is shown. A missing trackinfo
        // still produces the info dialog, with empty fields.
        player.removeDialog(Audioplayer.DIALOG_LOOKING_UP);
        Audioplayer.clearPendingTrackInfo(player);
        player.trackTitle = audioItem.title;
        if (trackinfo != null)
        {
            player.trackArtist = trackinfo.artist;
            player.trackAlbum = trackinfo.album;
            player.trackYear = trackinfo.year;
        } else
        {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }
        player.trackComment = "";
        player.trackLocation = audioItem.location;
        Audioplayer.updateTrackInfoDialog(player);
        player.trackInfoReady = true;
        Audioplayer.refreshViews(player);
        player.showDialog(Audioplayer.DIALOG_TRACK_INFO);
    }
}
