/*
 * Fills the owner's track-info fields from the item alone, with its title and description and
 * empty artist, album, year and Shoutcast fields, then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev706301.app838127;

final class Audio370721_PlainTrackInfo implements Runnable {
   final AudioItem item;
   final Audio370721 owner;

   Audio370721_PlainTrackInfo(Audio370721 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      this.owner.clearTrackInfo();
      this.owner.resetTrackInfoState();
      this.owner.trackTitle = this.item.title;
      this.owner.trackArtist = "";
      this.owner.trackAlbum = "";
      this.owner.trackYear = "";
      this.owner.trackShoutcast = "";
      this.owner.trackDescription = this.item.description;
      // The view is refreshed only after every field is set, so it shows this item's values.
      this.owner.refreshTrackInfoView();
      this.owner.showingTrackInfo = true;
      this.owner.showDialog(2);
   }
}
