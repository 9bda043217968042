/*
 * Passes a content load's outcome for one item to the owner. A result goes with the item to
 * showTrackInfoDialog, and errors coded -3 or -1 keep their detail in lastFailedUrl.
 */
package com.mivorio.dev706301.app838127;

final class Audio370717_StreamStatusListener
  implements ContentLoader.ResultListener
{
  final Audio370717 owner;
  final AudioItem item;

  Audio370717_StreamStatusListener(Audio370717 audio, AudioItem audioItem)
  {
    this.owner = audio;
    this.item = audioItem;
  }

  @Override
  public final void onError(String detail, int code)
  {
    if ((code == -3) || (code == -1))
      this.owner.lastFailedUrl = detail;
  }

  @Override
  public final void onLoaded(LoadResult metadata)
  {
    this.owner.showTrackInfoDialog(this.item, metadata);
  }
}
