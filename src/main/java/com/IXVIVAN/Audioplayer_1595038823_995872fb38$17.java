package com.IXVIVAN;

final class Audioplayer_1595038823_995872fb38$17 implements TrackInfoListener {

final Audioplayer_1595038823_995872fb38 this$0;
final AudioItem val$item;

 Audioplayer_1595038823_995872fb38$17(Audioplayer_1595038823_995872fb38 audioplayer_1595038823_995872fb38, AudioItem audioitem)
  {
    
    this.this$0 = audioplayer_1595038823_995872fb38;
    
    val$item = audioitem;
    
  }

@Override
public final void onTrackInfo(TrackInfo trackinfo)
  {
    // Dialog 3 is removed before dialog 2 with the details is shown.
    this$0.removeDialog(3);
    Audioplayer_1595038823_995872fb38.access$4500(this$0);
    this$0.infoTitle = val$item.title;
    // A null TrackInfo still shows the dialog, with artist, album and genre as empty strings.
    if(trackinfo != null)
    {
        this$0.infoArtist = trackinfo.artist;
        this$0.infoAlbum = trackinfo.album;
        this$0.infoGenre = trackinfo.genre;
    } else
    {
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
    }
    this$0.infoExtra = "";
    this$0.infoDescription = val$item.description;
    Audioplayer_1595038823_995872fb38.access$4300(this$0);
    // The flag is set before access$4700 and showDialog run, unlike the other track-info callback,
    // where it is set after them.
    this$0.hasTrackInfo = true;
    Audioplayer_1595038823_995872fb38.access$4700(this$0);
    this$0.showDialog(2);
  }
}
