package com.IXVIVAN;

final class Audioplayer_1595038823_995872fb38$18 implements Runnable {

final Audioplayer_1595038823_995872fb38 this$0;
final AudioItem val$item;

 Audioplayer_1595038823_995872fb38$18(Audioplayer_1595038823_995872fb38 audioplayer_1595038823_995872fb38, AudioItem audioitem)
  {
    
    this.this$0 = audioplayer_1595038823_995872fb38;
    
    val$item = audioitem;
    
  }

@Override
public final void run()
  {
    // Shows the info dialog with only the item's title and description, clearing every field that
    // comes from track info.
    this$0.removeDialog(3);
    Audioplayer_1595038823_995872fb38.access$4500(this$0);
    this$0.infoTitle = val$item.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoExtra = "";
    this$0.infoDescription = val$item.description;
    Audioplayer_1595038823_995872fb38.access$4300(this$0);
    this$0.hasTrackInfo = true;
    Audioplayer_1595038823_995872fb38.access$4700(this$0);
    this$0.showDialog(2);
  }
}
