package com.IXVIVAN;

final class Audioplayer_1595042656_2a82b496e8$16
  implements AudioLoader.Callback
{
  final Audioplayer_1595042656_2a82b496e8 this$0;
  final AudioItem val$a;

  Audioplayer_1595042656_2a82b496e8$16(Audioplayer_1595042656_2a82b496e8 paramAudioplayer_1595042656_2a82b496e8, AudioItem paramAudioItem)
  {
    this$0 = paramAudioplayer_1595042656_2a82b496e8;
    val$a = paramAudioItem;
  }

  @Override
  public final void onLoaded(LoadResult paramLoadResult)
  {
    // Passes the captured item with the result so the player can match the result to the item that
    // asked for it.
    Audioplayer_1595042656_2a82b496e8.access$2900(this$0, val$a, paramLoadResult);
  }

  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Keep the message only for the -3 and -1 status codes
    if ((paramInt == -3) || (paramInt == -1))
      this$0.statusMessage = paramString;
  }
}
