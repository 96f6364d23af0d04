package com.IXVIVAN;

final class Audioplayer_1595038823_995872fb38$16 implements AudioLoader.Callback {

final Audioplayer_1595038823_995872fb38 this$0;
final AudioItem val$item;

 Audioplayer_1595038823_995872fb38$16(Audioplayer_1595038823_995872fb38 audioplayer_1595038823_995872fb38, AudioItem audioitem)
  {
    
    this.this$0 = audioplayer_1595038823_995872fb38;
    
    val$item = audioitem;
    
  }

@Override
public final void onResult(LoadResult loadresult)
  {
    Audioplayer_1595038823_995872fb38.access$2900(this$0, val$item, loadresult);
  }

@Override
public final void onError(String s, int i)
  {
    // Only codes -3 and -1 keep the message; any other error code is dropped here.
    if(i == -3 || i == -1)     
        this$0.errorMessage = s;
  }
}
