/*
 * Track-info listener for one AudioItem: it removes dialog 3, clears the pending request, fills
 * the player's info fields from the item and the received TrackInfo, then refreshes the info
 * dialog and views and shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595037727_baf089855c$17 implements TrackInfoListener {

    final Audioplayer_1595037727_baf089855c outer;
    final AudioItem item;

    Audioplayer_1595037727_baf089855c$17(Audioplayer_1595037727_baf089855c player, AudioItem item) {
        outer = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1595037727_baf089855c.clearPendingTrackInfo(outer);
        outer.infoTitle = item.title;
        // A null TrackInfo still shows the dialog, with artist, song and album set to empty
        // strings.
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoSong = trackinfo.song;
            outer.infoAlbum = trackinfo.album;
        } else {
            outer.infoArtist = "";
            outer.infoSong = "";
            outer.infoAlbum = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        // The fields are filled first so updateTrackInfoDialog reads the new values.
        Audioplayer_1595037727_baf089855c.updateTrackInfoDialog(outer);
        outer.infoDialogShown = true;
        Audioplayer_1595037727_baf089855c.refreshViews(outer);
        outer.showDialog(2);
    }
}
