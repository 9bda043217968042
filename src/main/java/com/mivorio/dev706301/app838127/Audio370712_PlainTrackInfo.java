/*
 * Shows track info for one item without reading tags. Dialog 3 is removed and the owner's info is
 * cleared and reset. The title and description are copied from the item, the other fields are
 * blanked, the view is refreshed and dialog 2 is shown.
 */
package com.mivorio.dev706301.app838127;

final class Audio370712_PlainTrackInfo implements Runnable {
  final Audio370712 owner;
  final AudioItem item;

  Audio370712_PlainTrackInfo(Audio370712 audio, AudioItem audioItem) {
    this.owner = audio;
    this.item = audioItem; }

  @Override
  public final void run() { this.owner.removeDialog(3);
    this.owner.clearTrackInfo();
    this.owner.resetTrackInfoState();

    this.owner.trackInfoTitle = this.item.title;
    this.owner.trackInfoArtist = "";
    this.owner.trackInfoAlbum = "";
    this.owner.trackInfoYear = "";
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.description;
    this.owner.refreshTrackInfoView();
    this.owner.showingTrackInfo = true;
    this.owner.showDialog(2); }
}
