package com.IXVIVAN;

/**
 * Load callback for one audio item. It hands the result to the outer activity together with that
 * item.
 */
final class Audioplayer_1595040302_c3dd3459fd$16 implements AudioLoader.Callback
{
    final   Audioplayer_1595040302_c3dd3459fd               this$0;
    final   AudioItem                   val$audioItem;

    Audioplayer_1595040302_c3dd3459fd$16(Audioplayer_1595040302_c3dd3459fd audioplayer_1595040302_c3dd3459fd, AudioItem audioitem)
    {
        this$0 = audioplayer_1595040302_c3dd3459fd;
        val$audioItem = audioitem;
    }

    @Override
    public final void onLoadResult(LoadResult loadresult)
    {
        Audioplayer_1595040302_c3dd3459fd.access$2900(this$0, val$audioItem, loadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only error codes -3 and -1 keep their message; other codes are dropped without a
        // message.
        if (i == -3 || i == -1)
        {
            this$0.loadErrorMessage = s;
        }
    }
}
