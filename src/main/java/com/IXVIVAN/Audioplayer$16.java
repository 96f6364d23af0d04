package com.IXVIVAN;

final class Audioplayer$16 implements AudioLoader.Callback
{
    final Audioplayer player;
    final AudioItem audioItem;

    Audioplayer$16(Audioplayer audioplayer, AudioItem audioitem)
    {
        player = audioplayer;
        audioItem = audioitem;
    }

    @Override
    public final void onLoaded(LoadResult loadresult)
    {
        Audioplayer.onTrackLoaded(player, audioItem, loadresult);
    }

    @Override
    public final void onResult(String message, int code)
    {
        // Only no connection and a failed download record the message. All other codes leave
        // errorMessage unchanged.
        if (code == AudioLoader.NO_CONNECTION || code == AudioLoader.DOWNLOAD_FAILED)
            player.errorMessage = message;
    }
}
