package com.mivorio.dev706301.app838127;

final class Audio370721_TrackTagsListener implements TrackInfoListener {
   final AudioItem val$item;
   final Audio370721 this$0;

   Audio370721_TrackTagsListener(Audio370721 this$0, AudioItem item) {
      this.this$0 = this$0;
      this.val$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      // Closes the progress dialog before the info dialog is shown.
      this.this$0.removeDialog(3);
      this.this$0.clearTrackInfo();
      this.this$0.trackTitle = this.val$item.title;
      if (info != null) {
         this.this$0.trackArtist = info.artist;
         this.this$0.trackAlbum = info.album;
         this.this$0.trackYear = info.year;
      } else {
         this.this$0.trackArtist = "";
         this.this$0.trackAlbum = "";
         this.this$0.trackYear = "";
      }

      // Not a stream, so the Shoutcast field is always cleared.
      this.this$0.trackShoutcast = "";
      this.this$0.trackDescription = this.val$item.description;
      this.this$0.refreshTrackInfoView();
      this.this$0.showingTrackInfo = true;
      this.this$0.resetTrackInfoState();
      this.this$0.showDialog(2);
   }
}
