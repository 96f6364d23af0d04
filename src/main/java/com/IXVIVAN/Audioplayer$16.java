package com.IXVIVAN;

final class Audioplayer$16 implements AudioLoader.Callback
{
    final Audioplayer this$0;
    final AudioItem audioItem;

    Audioplayer$16(Audioplayer audioplayer, AudioItem audioitem)
    {
        super();
        this$0 = audioplayer;
        audioItem = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult loadresult)
    {
        Audioplayer.access$2900(this$0, audioItem, loadresult);
    }

    @Override
    public final void onResult(String s, int i)
    {
        // Only the result codes -3 and -1 record the message. All other codes leave errorMessage
        // unchanged.
        if (i == -3 || i == -1)
            this$0.errorMessage = s;
    }
}
