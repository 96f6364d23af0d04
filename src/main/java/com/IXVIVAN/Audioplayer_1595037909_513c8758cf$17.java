/*
 * Track-info listener bound to a player and an item. When info arrives it removes dialog 3, clears
 * the pending request and fills the info fields from the item and the track data. It then updates
 * the dialog, marks the info as shown, refreshes the views and shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595037909_513c8758cf$17
    implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audioplayer_1595037909_513c8758cf.clearPendingTrackInfo(outer);
        outer.infoItemTitle = item.title;
        // A null trackinfo sets the title, artist and album to empty strings rather than null; the
        // comment field is cleared in both cases.
        if(trackinfo != null)
        {
            outer.infoTrackTitle = trackinfo.title;
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
        } else
        {
            outer.infoTrackTitle = "";
            outer.infoArtist = "";
            outer.infoAlbum = "";
        }
        outer.infoComment = "";
        outer.infoItemDescription = item.description;
        Audioplayer_1595037909_513c8758cf.updateTrackInfoDialog(outer);
        outer.trackInfoShown = true;
        Audioplayer_1595037909_513c8758cf.refreshViews(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1595037909_513c8758cf outer;
    final AudioItem item;

    Audioplayer_1595037909_513c8758cf$17(Audioplayer_1595037909_513c8758cf player,
            AudioItem audioitem)
    {
        outer = player;
        item = audioitem;
    }
}
