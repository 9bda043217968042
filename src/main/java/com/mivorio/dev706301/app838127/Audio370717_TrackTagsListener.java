/*
 * Fills the owner's track info fields once tag reading for one item finishes, then removes dialog
 * 3 and shows dialog 2. Title and description always come from the item. Artist, album and year
 * come from the tags, or become empty strings when the result is null. The state reset runs after
 * showingTrackInfo is set, just before the dialog opens.
 */
package com.mivorio.dev706301.app838127;

final class Audio370717_TrackTagsListener
  implements TrackInfoListener
{
  final Audio370717 owner;
  final AudioItem item;

  Audio370717_TrackTagsListener(Audio370717 audio, AudioItem audioItem)
  {
    this.owner = audio;
    this.item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.owner.removeDialog(3);
    this.owner.clearTrackInfo();
    this.owner.trackInfoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.owner.trackInfoArtist = trackInfo.artist;
      this.owner.trackInfoAlbum = trackInfo.album;
      this.owner.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.owner.trackInfoArtist = "";
      this.owner.trackInfoAlbum = "";
      this.owner.trackInfoYear = "";
    }
    this.owner.trackInfoShoutcast = "";
    this.owner.trackInfoDescription = this.item.description;
    this.owner.refreshTrackInfoView();
    this.owner.showingTrackInfo = true;
    this.owner.resetTrackInfoState();
    this.owner.showDialog(2);
  }
}
