/*
 * Removes the owner's dialog 3 and tells the user, with a long toast, that the track info could
 * not be fetched.
 */
package com.mivorio.dev706301.app838127;

import android.widget.Toast;

final class Audio370721_TrackInfoFailure implements Runnable {
   final Audio370721 owner;

   Audio370721_TrackInfoFailure(Audio370721 owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
