/*
 * For one audio item it removes dialog 3 and resets the owner's track info. It fills in the item's
 * title and description, blanks artist, album, year and shoutcast, refreshes the view, marks the
 * info as showing and opens dialog 2.
 */
package com.mivorio.dev706301.app838127;

final class Audio370720_PlainTrackInfo
  implements Runnable
{
  final Audio370720 owner;
  final AudioItem item;

  Audio370720_PlainTrackInfo(Audio370720 audio, AudioItem audioItem)
  {
    this.owner = audio;
    this.item = audioItem;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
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
    this.owner.showDialog(2);
  }
}
