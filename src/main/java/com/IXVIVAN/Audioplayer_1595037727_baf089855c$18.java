/*
 * Runnable that shows the info dialog for one AudioItem with only its title and description,
 * clearing artist, song, album and comment; it follows the same steps as the null-TrackInfo path
 * of the listener in $17.
 */
package com.IXVIVAN;

final class Audioplayer_1595037727_baf089855c$18 implements Runnable {

    final Audioplayer_1595037727_baf089855c outer;
    final AudioItem item;

    Audioplayer_1595037727_baf089855c$18(Audioplayer_1595037727_baf089855c player, AudioItem item) {
        outer = player;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1595037727_baf089855c.clearPendingTrackInfo(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoSong = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1595037727_baf089855c.updateTrackInfoDialog(outer);
        outer.infoDialogShown = true;
        Audioplayer_1595037727_baf089855c.refreshViews(outer);
        outer.showDialog(2);
    }
}
