/*
 * Runnable bound to a player and an item. It uses the item's title and description, leaves the
 * track, artist, album and comment fields empty, and runs the same sequence of dialog and view
 * calls.
 */
package com.IXVIVAN;

/**
 * Does the same as the track-info callback with no track data.
 */
final class Audioplayer_1595037909_513c8758cf$18
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1595037909_513c8758cf.clearPendingTrackInfo(outer);
        outer.infoItemTitle = item.title;
        outer.infoTrackTitle = "";
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoComment = "";
        outer.infoItemDescription = item.description;
        Audioplayer_1595037909_513c8758cf.updateTrackInfoDialog(outer);
        // The flag is set after updateTrackInfoDialog and before refreshViews, in the same order
        // the listener uses.
        outer.trackInfoShown = true;
        Audioplayer_1595037909_513c8758cf.refreshViews(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1595037909_513c8758cf outer;
    final AudioItem item;

    Audioplayer_1595037909_513c8758cf$18(Audioplayer_1595037909_513c8758cf player,
            AudioItem audioitem)
    {
        outer = player;
        item = audioitem;
    }
}
