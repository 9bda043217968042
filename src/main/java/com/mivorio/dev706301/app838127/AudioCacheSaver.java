package com.mivorio.dev706301.app838127;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Writes the map registered under FILENAME (AudioCacheService.getCacheMap) to that file of the
 * app's files dir, then broadcasts SAVED, or ERROR when there is no such map or the write fails.
 * Started as a foreground service, so it runs in the foreground while it works.
 */
public class AudioCacheSaver extends IntentService {

    public static final String EXTRA_FILENAME = "com.mivorio.dev706301.app838127.extra.FILENAME";

    public static final String BROADCAST_SAVED = "com.mivorio.dev706301.app838127.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev706301.app838127.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startForeground(R.id.audio_cache_notification, buildNotification(this));
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String result = BROADCAST_ERROR;
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        if (map != null) {
            try {
                save(this, filename, map);
                result = BROADCAST_SAVED;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent reply = new Intent(result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(EXTRA_FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
        stopForeground(true);
    }

    /** Writes to a temporary file first, so a failed write keeps the old file. */
    static void save(Context aContext, String aFilename, AudioCacheMap aMap) throws IOException {
        String tempName = aFilename + ".tmp";
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(aContext.openFileOutput(tempName, Context.MODE_PRIVATE)))) {
            aMap.writeTo(out);
        }
        File file = aContext.getFileStreamPath(aFilename);
        if (!aContext.getFileStreamPath(tempName).renameTo(file)) {
            throw new IOException("Unable to write " + file.getPath());
        }
    }

    /** The notification of the saver and the updater while they run in the foreground. */
    static Notification buildNotification(Service aService) {
        return new NotificationCompat.Builder(aService, "audio_cache")
                .setContentTitle(aService.getString(R.string.status_saving_audio_cache))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setOngoing(true)
                .setShowWhen(false)
                .build();
    }
}
