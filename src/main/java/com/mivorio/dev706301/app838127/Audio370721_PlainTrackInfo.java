package com.mivorio.dev706301.app838127;

final class Audio370721_PlainTrackInfo implements Runnable {
   final AudioItem val$item;
   final Audio370721 this$0;

   Audio370721_PlainTrackInfo(Audio370721 this$0, AudioItem item) {
      this.this$0 = this$0;
      this.val$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      this.this$0.clearTrackInfo();
      this.this$0.resetTrackInfoState();
      this.this$0.trackTitle = this.val$item.title;
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackYear = "";
      this.this$0.trackShoutcast = "";
      this.this$0.trackDescription = this.val$item.description;
      this.this$0.refreshTrackInfoView();
      this.this$0.showingTrackInfo = true;
      this.this$0.showDialog(2);
   }
}
