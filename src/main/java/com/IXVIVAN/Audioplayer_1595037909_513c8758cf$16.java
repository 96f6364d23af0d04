package com.IXVIVAN;

final class Audioplayer_1595037909_513c8758cf$16
    implements AudioLoader.Callback
{

    @Override
    public final void onLoadResult(LoadResult result)
    {
        Audioplayer_1595037909_513c8758cf.access$2900(outer, item, result);
    }

    @Override
    public final void onLoadError(String s, int i)
    {
        // Only codes -1 and -3 record the message; -2 and every other code are ignored.
        switch(i)
        {
        case -2:
        default:
            return;

        case -3: 
        case -1: 
            break;
        }
        
        
        outer.loadErrorMessage = s;
    }

    final Audioplayer_1595037909_513c8758cf outer;
    final AudioItem item;

    Audioplayer_1595037909_513c8758cf$16(Audioplayer_1595037909_513c8758cf audioplayer_1595037909_513c8758cf,
            AudioItem audioitem)
    {
        outer = audioplayer_1595037909_513c8758cf;
        item = audioitem;
    }
}
