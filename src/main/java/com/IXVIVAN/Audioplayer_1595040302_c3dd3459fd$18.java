package com.IXVIVAN;

/**
 * Fallback that shows the track info dialog with only the item's title and URL.
 */
final class Audioplayer_1595040302_c3dd3459fd$18
    implements Runnable
{

    final   Audioplayer_1595040302_c3dd3459fd               this$0;
    final   AudioItem                   val$audioItem;

    Audioplayer_1595040302_c3dd3459fd$18(Audioplayer_1595040302_c3dd3459fd audioplayer_1595040302_c3dd3459fd, AudioItem audioitem)
    {
        this$0 = audioplayer_1595040302_c3dd3459fd;
        val$audioItem = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1595040302_c3dd3459fd.access$4500(this$0);
        this$0.trackInfoTitle = val$audioItem.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoGenre = "";
        this$0.trackInfoComment = "";
        this$0.trackInfoUrl = val$audioItem.url;
        Audioplayer_1595040302_c3dd3459fd.access$4300(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1595040302_c3dd3459fd.access$4700(this$0);
        this$0.showDialog(2);
    }
}
