/*
 * Hands the result of loading one audio item to Audioplayer_1595040302_c3dd3459fd.onTrackLoaded,
 * and stores the error message on the player only for codes -3 and -1.
 */
package com.IXVIVAN;

final class Audioplayer_1595040302_c3dd3459fd$16 implements AudioLoader.Callback
{
    final   Audioplayer_1595040302_c3dd3459fd               player;
    final   AudioItem                   audioItem;

    Audioplayer_1595040302_c3dd3459fd$16(Audioplayer_1595040302_c3dd3459fd player, AudioItem audioitem)
    {
        this.player = player;
        audioItem = audioitem;
    }

    @Override
    public final void onLoadResult(LoadResult loadresult)
    {
        Audioplayer_1595040302_c3dd3459fd.onTrackLoaded(player, audioItem, loadresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Any other error code is ignored and the player is left unchanged.
        if (code == -3 || code == -1)
        {
            player.loadErrorMessage = message;
        }
    }
}
