package com.IXVIVAN;

final class Audioplayer_1595042901_0044172664$16 implements AudioLoader.Callback {

    final Audioplayer_1595042901_0044172664 this$0;
    final AudioItem item;

    @Override
    public final void onLoaded(LoadResult loadresult)
    {
            Audioplayer_1595042901_0044172664.access$2900(this$0, item, loadresult);
    }

    @Override
    public final void onStatus(String s, int i)
    {
            // Only status codes -3 and -1 keep their message as lastErrorMessage. Other codes are
            // ignored.
            if(i == -3 || i == -1)
                    this$0.lastErrorMessage = s;
    }

    Audioplayer_1595042901_0044172664$16(Audioplayer_1595042901_0044172664 audioplayer, AudioItem audioitem)
    {
            this$0 = audioplayer;
            item = audioitem;
    }
}
