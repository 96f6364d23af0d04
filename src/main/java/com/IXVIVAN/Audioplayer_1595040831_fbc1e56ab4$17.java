/*
 * Fills the player's info fields when track details arrive for one item, then shows the info
 * dialog. The name and URL come from the item; title, artist and album come from the track info,
 * or are blanked when it is null, and the comment is always blank.
 */
package com.IXVIVAN;

final class Audioplayer_1595040831_fbc1e56ab4$17 implements TrackInfoListener {
    final /* synthetic */ Audioplayer_1595040831_fbc1e56ab4 outer;
    final /* synthetic */ AudioItem item;

    Audioplayer_1595040831_fbc1e56ab4$17(Audioplayer_1595040831_fbc1e56ab4 player, AudioItem audioItem) {
        this.outer = player;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and the pending request cleared first; dialog 2 is shown only at the
        // end, after the fields, the dialog update, the pending flag and the view refresh.
        this.outer.removeDialog(3);
        Audioplayer_1595040831_fbc1e56ab4.clearPendingTrackInfo(this.outer);
        this.outer.infoTrackName = this.item.name;
        if (trackInfo != null) {
            this.outer.infoTitle = trackInfo.title;
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoComment = "";
        } else {
            this.outer.infoTitle = "";
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoComment = "";
        }
        this.outer.infoUrl = this.item.url;
        Audioplayer_1595040831_fbc1e56ab4.updateTrackInfoDialog(this.outer);
        this.outer.infoDialogPending = true;
        Audioplayer_1595040831_fbc1e56ab4.refreshViews(this.outer);
        this.outer.showDialog(2);
    }
}
