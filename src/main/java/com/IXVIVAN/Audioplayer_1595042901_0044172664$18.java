/*
 * Runnable that shows the track-info dialog for an AudioItem with only its name and URL filled in,
 * clearing artist, title, album and comment, after removing dialog 3.
 */
package com.IXVIVAN;

final class Audioplayer_1595042901_0044172664$18 implements Runnable {

    final Audioplayer_1595042901_0044172664 player;
    final AudioItem item;

    @Override
    public final void run()
    {
            player.removeDialog(3);
            Audioplayer_1595042901_0044172664.clearPendingTrackInfo(player);
            player.trackInfoStation = item.name;
            player.trackInfoArtist = "";
            player.trackInfoTitle = "";
            player.trackInfoAlbum = "";
            player.trackInfoComment = "";
            player.trackInfoLink = item.url;
            // Same order as the track-info listener: fields first, then the dialog update, the
            // view refresh and finally showDialog.
            Audioplayer_1595042901_0044172664.updateTrackInfoDialog(player);
            player.trackInfoShown = true;
            Audioplayer_1595042901_0044172664.refreshViews(player);
            player.showDialog(2);
    }

    Audioplayer_1595042901_0044172664$18(Audioplayer_1595042901_0044172664 audioplayer, AudioItem audioitem)
    {
            player = audioplayer;
            item = audioitem;
    }
}
