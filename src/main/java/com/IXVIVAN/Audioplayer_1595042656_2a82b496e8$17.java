package com.IXVIVAN;

final class Audioplayer_1595042656_2a82b496e8$17
  implements TrackInfoListener
{
  final Audioplayer_1595042656_2a82b496e8 this$0;
  final AudioItem val$a;

  Audioplayer_1595042656_2a82b496e8$17(Audioplayer_1595042656_2a82b496e8 paramAudioplayer_1595042656_2a82b496e8, AudioItem paramAudioItem)
  {
    this$0 = paramAudioplayer_1595042656_2a82b496e8;
    val$a = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this$0.removeDialog(3);
    Audioplayer_1595042656_2a82b496e8.access$4500(this$0);
    this$0.infoTitle = val$a.title;
    if (paramTrackInfo != null)
    {
      this$0.infoArtist = paramTrackInfo.artist;
      this$0.infoAlbum = paramTrackInfo.album;
      this$0.infoDetails = paramTrackInfo.details;
    }
    else
    {
      // Empty strings rather than null, so the info dialog shows blank fields when no track info
      // came back.
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoDetails = "";
    }
    this$0.infoComment = "";
    this$0.infoDescription = val$a.description;
    Audioplayer_1595042656_2a82b496e8.access$4300(this$0);
    // infoReady is set after every field is filled, so readers of the flag never see partial data.
    this$0.infoReady = true;
    Audioplayer_1595042656_2a82b496e8.access$4700(this$0);
    this$0.showDialog(2);
  }
}
