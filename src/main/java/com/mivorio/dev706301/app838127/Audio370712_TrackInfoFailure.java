/*
 * When run, it removes the owner's dialog 3 and shows a long toast saying track info could not be
 * fetched.
 */
package com.mivorio.dev706301.app838127;

import android.widget.Toast;

final class Audio370712_TrackInfoFailure implements Runnable {
  final Audio370712 owner;

  Audio370712_TrackInfoFailure(Audio370712 audio) {
    this.owner = audio; }

  @Override
  public final void run() { this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show(); }
}
