package com.IXVIVAN;

final class Audioplayer_1595042656_2a82b496e8$18
  implements Runnable
{
  final Audioplayer_1595042656_2a82b496e8 this$0;
  final AudioItem val$a;

  Audioplayer_1595042656_2a82b496e8$18(Audioplayer_1595042656_2a82b496e8 paramAudioplayer_1595042656_2a82b496e8, AudioItem paramAudioItem)
  {
    this$0 = paramAudioplayer_1595042656_2a82b496e8;
    val$a = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1595042656_2a82b496e8.access$4500(this$0);
    // Same as the listener with no track info.
    this$0.infoTitle = val$a.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoDetails = "";
    this$0.infoComment = "";
    this$0.infoDescription = val$a.description;
    Audioplayer_1595042656_2a82b496e8.access$4300(this$0);
    this$0.infoReady = true;
    Audioplayer_1595042656_2a82b496e8.access$4700(this$0);
    this$0.showDialog(2);
  }
}
