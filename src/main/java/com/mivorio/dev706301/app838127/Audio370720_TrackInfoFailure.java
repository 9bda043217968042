package com.mivorio.dev706301.app838127;

import android.widget.Toast;

final class Audio370720_TrackInfoFailure
  implements Runnable
{
  final Audio370720 owner;

  Audio370720_TrackInfoFailure(Audio370720 audio)
  {
    this.owner = audio;
  }

  @Override
  public final void run()
  {
    // On failure, dialog 3 is closed and a long toast is shown; no info dialog opens.
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
