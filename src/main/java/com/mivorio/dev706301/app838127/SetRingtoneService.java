package com.mivorio.dev706301.app838127;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sets a track as the default ringtone, notification sound or alarm (extras AUDIO_ITEM,
 * AUDIO_FOLDER, RINGTONE_TYPE) and reports RINGTONE_SET or ERROR as local broadcasts. Copying the
 * track and setting it are not written yet (issue 9): each request reports ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.mivorio.dev706301.app838127.SetRingtoneService.ERROR"));
    }
}
