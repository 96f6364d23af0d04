/*
 * Shows the track-info dialog (dialog 2) for one item once its info arrives, after first closing
 * dialog 3 and clearing the pending request. Title and URL come from the item. Artist, album and
 * genre come from trackInfo, or are set empty when it is null, and the extra field is always
 * cleared. The dialog text is updated and the views are refreshed before the dialog is shown.
 */
package com.IXVIVAN;

final class Audioplayer_1595038048_be670e0239$17 implements TrackInfoListener {

    final Audioplayer_1595038048_be670e0239 outer;
    final AudioItem item;

    Audioplayer_1595038048_be670e0239$17(final Audioplayer_1595038048_be670e0239 player, final AudioItem item) {
        this.outer = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1595038048_be670e0239.clearPendingTrackInfo(outer);
        outer.infoTitle = item.title;
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        }
        else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoExtra = "";
        outer.infoUrl = item.url;
        Audioplayer_1595038048_be670e0239.updateTrackInfoDialog(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1595038048_be670e0239.refreshViews(outer);
        outer.showDialog(2);
    }
}
