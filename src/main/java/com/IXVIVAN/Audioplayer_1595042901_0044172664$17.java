/*
 * Listener that fills the player's track-info fields once info for an AudioItem arrives, then
 * refreshes the player and shows dialog 2 after removing dialog 3.
 */
package com.IXVIVAN;

final class Audioplayer_1595042901_0044172664$17 implements TrackInfoListener {

    final Audioplayer_1595042901_0044172664 player;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
            player.removeDialog(3);
            Audioplayer_1595042901_0044172664.clearPendingTrackInfo(player);
            player.trackInfoStation = item.name;
            // A null result blanks artist, title and album rather than keeping values from an
            // earlier track.
            if(trackinfo != null)
            {
                    player.trackInfoArtist = trackinfo.artist;
                    player.trackInfoTitle = trackinfo.title;
                    player.trackInfoAlbum = trackinfo.album;
            } else
            {
                    player.trackInfoArtist = "";
                    player.trackInfoTitle = "";
                    player.trackInfoAlbum = "";
            }
            // The comment is always cleared and the link always comes from the item's URL,
            // whatever the result holds.
            player.trackInfoComment = "";
            player.trackInfoLink = item.url;
            // The fields are set first so updateTrackInfoDialog and refreshViews read the new
            // values before the dialog is shown.
            Audioplayer_1595042901_0044172664.updateTrackInfoDialog(player);
            player.trackInfoShown = true;
            Audioplayer_1595042901_0044172664.refreshViews(player);
            player.showDialog(2);
    }

    Audioplayer_1595042901_0044172664$17(Audioplayer_1595042901_0044172664 audioplayer, AudioItem audioitem)
    {
            player = audioplayer;
            item = audioitem;
    }
}
