/*
 * Runnable that opens the same track-info dialog as the listener path, but without details. Title
 * and URL come from the item, while artist, album, genre and comment are set to empty strings so
 * nothing from an earlier track is shown.
 */
package com.IXVIVAN;

final class Audioplayer_1595037657_211307b373$18 implements Runnable {
        final Audioplayer_1595037657_211307b373 owner;

    final AudioItem item;

        Audioplayer_1595037657_211307b373$18(final Audioplayer_1595037657_211307b373 activity, final AudioItem item) {
        owner = activity;
        this.item = item;
    }

        @Override
        public final void run() {
            owner.removeDialog(3);
            Audioplayer_1595037657_211307b373.clearPendingTrackInfo(owner);
            owner.infoTitle = item.title;
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
            owner.infoComment = "";
            owner.infoUrl = item.url;
            Audioplayer_1595037657_211307b373.updateTrackInfoDialog(owner);
            owner.showingTrackInfo = true;
            Audioplayer_1595037657_211307b373.refreshViews(owner);
            owner.showDialog(2);
        }
    }
