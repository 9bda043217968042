package com.mivorio.dev706301.app838127;

import android.widget.Toast;

final class Audio370721_TrackInfoFailure implements Runnable {
   final Audio370721 this$0;

   Audio370721_TrackInfoFailure(Audio370721 this$0) {
      this.this$0 = this$0;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
   }
}
