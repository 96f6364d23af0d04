/*
 * Shows the track-info dialog for one audio item with only its title and URL, clearing artist,
 * album, genre and comment, through the same steps the TrackInfoListener callback takes for a null
 * result.
 */
package com.IXVIVAN;

final class Audioplayer_1595040302_c3dd3459fd$18
    implements Runnable
{

    final   Audioplayer_1595040302_c3dd3459fd               player;
    final   AudioItem                   audioItem;

    Audioplayer_1595040302_c3dd3459fd$18(Audioplayer_1595040302_c3dd3459fd player, AudioItem audioitem)
    {
        this.player = player;
        audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed and the pending lookup is cleared before the fields are filled.
        player.removeDialog(3);
        Audioplayer_1595040302_c3dd3459fd.clearPendingTrackInfo(player);
        player.trackInfoTitle = audioItem.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoGenre = "";
        player.trackInfoComment = "";
        player.trackInfoUrl = audioItem.url;
        Audioplayer_1595040302_c3dd3459fd.updateTrackInfoDialog(player);
        player.trackInfoShown = true;
        Audioplayer_1595040302_c3dd3459fd.refreshViews(player);
        player.showDialog(2);
    }
}
