/*
 * Passes one AudioItem's ContentLoader result to its owner, and on status code -3 or -1 stores the
 * last received line in the owner's lastBadHtml.
 */
package com.mivorio.dev706301.app838127;

final class Audio370721_StreamStatusListener implements ContentLoader.ResultListener {
   final AudioItem item;
   final Audio370721 owner;

   Audio370721_StreamStatusListener(Audio370721 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onLoaded(LoadResult result) {
      this.owner.onTrackInfoLoaded(this.item, result);
   }

   @Override
   public final void onError(String lastLine, int statusCode) {
      if (statusCode == -3 || statusCode == -1) {
         this.owner.lastBadHtml = lastLine;
      }

   }
}
