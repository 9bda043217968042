/*
 * Receives the tags read for an audio item and shows them in the owner's dialog 2 after removing
 * dialog 3. The title and description come from the item, and artist, album and year come from the
 * tags.
 */
package com.mivorio.dev706301.app838127;

final class Audio370721_TrackTagsListener implements TrackInfoListener {
   final AudioItem item;
   final Audio370721 owner;

   Audio370721_TrackTagsListener(Audio370721 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      // Closes the progress dialog before the info dialog is shown.
      this.owner.removeDialog(3);
      this.owner.clearTrackInfo();
      this.owner.trackTitle = this.item.title;
      // A null info still shows the dialog, with the three tag fields empty.
      if (info != null) {
         this.owner.trackArtist = info.artist;
         this.owner.trackAlbum = info.album;
         this.owner.trackYear = info.year;
      } else {
         this.owner.trackArtist = "";
         this.owner.trackAlbum = "";
         this.owner.trackYear = "";
      }

      // Not a stream, so the Shoutcast field is always cleared.
      this.owner.trackShoutcast = "";
      this.owner.trackDescription = this.item.description;
      this.owner.refreshTrackInfoView();
      this.owner.showingTrackInfo = true;
      this.owner.resetTrackInfoState();
      this.owner.showDialog(2);
   }
}
