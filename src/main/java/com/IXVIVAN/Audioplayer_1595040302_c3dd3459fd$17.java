package com.IXVIVAN;

/**
 * Fills the track info fields from the result and shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1595040302_c3dd3459fd$17 implements TrackInfoListener
{

    final   Audioplayer_1595040302_c3dd3459fd               this$0;
    final   AudioItem                   val$audioItem;

    Audioplayer_1595040302_c3dd3459fd$17(Audioplayer_1595040302_c3dd3459fd audioplayer_1595040302_c3dd3459fd, AudioItem audioitem)
    {
        this$0 = audioplayer_1595040302_c3dd3459fd;
        val$audioItem = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1595040302_c3dd3459fd.access$4500(this$0);
        this$0.trackInfoTitle = val$audioItem.title;
        // A null result still opens the dialog, with the title and URL from the audio item and
        // empty artist, album and genre.
        if (trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoGenre = trackinfo.genre;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoGenre = "";
        }
        this$0.trackInfoComment = "";
        this$0.trackInfoUrl = val$audioItem.url;
        Audioplayer_1595040302_c3dd3459fd.access$4300(this$0);
        // The flag is set before access$4700 runs, unlike the Runnable in $18.
        this$0.trackInfoShown = true;
        Audioplayer_1595040302_c3dd3459fd.access$4700(this$0);
        this$0.showDialog(2);
    }
}
