/*
 * Forwards one audio item's loaded result to its owner's track-info display. On error code -1 or
 * -3 it keeps the raw response in the owner's lastBadHtml.
 */
package com.mivorio.dev706301.app838127;

final class Audio370712_StreamStatusListener implements ContentLoader.ResultListener {
  final Audio370712 owner;
  final AudioItem item;

  Audio370712_StreamStatusListener(Audio370712 audio, AudioItem audioItem) {
    this.owner = audio;
    this.item = audioItem; }

  @Override
  public final void onLoaded(LoadResult resolvedItem) {
    this.owner.showTrackInfo(this.item, resolvedItem); }

  @Override
  public final void onError(String response, int errorCode) {
    if ((errorCode == -3) || (errorCode == -1))
      this.owner.lastBadHtml = response;
  }
}
