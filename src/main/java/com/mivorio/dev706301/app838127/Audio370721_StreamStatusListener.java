package com.mivorio.dev706301.app838127;

final class Audio370721_StreamStatusListener implements ContentLoader.ResultListener {
   final AudioItem val$item;
   final Audio370721 this$0;

   Audio370721_StreamStatusListener(Audio370721 this$0, AudioItem item) {
      this.this$0 = this$0;
      this.val$item = item;
   }

   @Override
   public final void onLoaded(LoadResult result) {
      // Forwards the load result together with the item captured when the request was made.
      this.this$0.onTrackInfoLoaded(this.val$item, result);
   }

   @Override
   public final void onError(String lastLine, int statusCode) {
      // Only these two codes keep the last line as bad HTML; other errors are ignored.
      if (statusCode == -3 || statusCode == -1) {
         this.this$0.lastBadHtml = lastLine;
      }

   }
}
