/*
 * Fills the player's track-info fields for one audio item from a lookup result, then marks the
 * info as shown, refreshes the views and shows dialog 2 after removing dialog 3.
 */
package com.IXVIVAN;

final class Audioplayer_1595040302_c3dd3459fd$17 implements TrackInfoListener
{

    final   Audioplayer_1595040302_c3dd3459fd               player;
    final   AudioItem                   audioItem;

    Audioplayer_1595040302_c3dd3459fd$17(Audioplayer_1595040302_c3dd3459fd player, AudioItem audioitem)
    {
        this.player = player;
        audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        Audioplayer_1595040302_c3dd3459fd.clearPendingTrackInfo(player);
        player.trackInfoTitle = audioItem.title;
        // A null result still shows the dialog, using the item's title and URL with empty artist,
        // album and genre.
        if (trackinfo != null)
        {
            player.trackInfoArtist = trackinfo.artist;
            player.trackInfoAlbum = trackinfo.album;
            player.trackInfoGenre = trackinfo.genre;
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoGenre = "";
        }
        // The comment is cleared in both cases.
        player.trackInfoComment = "";
        player.trackInfoUrl = audioItem.url;
        Audioplayer_1595040302_c3dd3459fd.updateTrackInfoDialog(player);
        // The flag is set before refreshViews runs.
        player.trackInfoShown = true;
        Audioplayer_1595040302_c3dd3459fd.refreshViews(player);
        player.showDialog(2);
    }
}
