package com.IXVIVAN;

final class Audioplayer_Main$16 implements AudioLoader.Callback {
   final Audioplayer_Main this$0;
   final AudioItem item;
   
   Audioplayer_Main$16(Audioplayer_Main activity, AudioItem item) {
      this.this$0 = activity;
      this.item = item;
   }

   /**
    * Only codes -3 and -1 record the message; other failures are ignored.
    */
   @Override
   public final void onFailed(String message, int code) {
      if(code == -3 || code == -1) {
         this.this$0.lastFailureMessage = message;
      }

   }

   @Override
   public final void onLoaded(LoadResult result) {
      Audioplayer_Main.onLoadResult(this.this$0, this.item, result);
   }
}
