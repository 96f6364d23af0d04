/*
 * Opens the info dialog for one item without any track details, following the same steps as the
 * track-info listener's null case: only the item's name and URL are kept and the other fields are
 * blanked.
 */
package com.IXVIVAN;

final class Audioplayer_1595040831_fbc1e56ab4$18 implements Runnable {
    final /* synthetic */ Audioplayer_1595040831_fbc1e56ab4 outer;
    final /* synthetic */ AudioItem item;

    Audioplayer_1595040831_fbc1e56ab4$18(Audioplayer_1595040831_fbc1e56ab4 player, AudioItem audioItem) {
        this.outer = player;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first, and dialog 2 is shown last, after the views refresh.
        this.outer.removeDialog(3);
        Audioplayer_1595040831_fbc1e56ab4.clearPendingTrackInfo(this.outer);
        this.outer.infoTrackName = this.item.name;
        this.outer.infoTitle = "";
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        Audioplayer_1595040831_fbc1e56ab4.updateTrackInfoDialog(this.outer);
        this.outer.infoDialogPending = true;
        Audioplayer_1595040831_fbc1e56ab4.refreshViews(this.outer);
        this.outer.showDialog(2);
    }
}
