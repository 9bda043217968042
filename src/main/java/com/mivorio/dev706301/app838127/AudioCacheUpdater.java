package com.mivorio.dev706301.app838127;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download that finished for a cache that was no longer current: SET_DOWNLOADED marks
 * KEY downloaded, with the file at PATH, in the cache AUDIO_CACHE_FILENAME (the registered map, or
 * else that file, or else a new map) and saves that cache. Replies SAVED or ERROR with the request's
 * extras (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT). Started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {

    public static final String ACTION_SET_DOWNLOADED = "com.mivorio.dev706301.app838127.AudioCacheUpdater.action.SET_DOWNLOADED";

    public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.mivorio.dev706301.app838127.extra.AUDIO_CACHE_FILENAME";
    public static final String EXTRA_KEY = "com.mivorio.dev706301.app838127.extra.KEY";
    public static final String EXTRA_PATH = "com.mivorio.dev706301.app838127.extra.PATH";

    public static final String BROADCAST_SAVED = "com.mivorio.dev706301.app838127.AudioCacheUpdater.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev706301.app838127.AudioCacheUpdater.broadcast.ERROR";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startForeground(R.id.audio_cache_notification, AudioCacheSaver.buildNotification(this));
        if (ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            String key = intent.getStringExtra(EXTRA_KEY);
            String path = intent.getStringExtra(EXTRA_PATH);
            String result = BROADCAST_ERROR;
            try {
                AudioCacheMap map = AudioCacheService.getCacheMap(filename);
                if (map == null) {
                    try {
                        map = AudioCacheLoader.load(this, filename);
                    } catch (FileNotFoundException e) {
                        map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                    }
                }
                map.setItemState(key, CacheItem.ItemState.DOWNLOADED);
                map.setItemDownloaded(key, true);
                map.getItem(key).fileName = new File(path).getName();
                AudioCacheSaver.save(this, filename, map);
                result = BROADCAST_SAVED;
            } catch (IOException e) {
                e.printStackTrace();
            }
            Intent reply = new Intent(result);
            reply.addCategory(Intent.CATEGORY_DEFAULT);
            reply.putExtras(intent.getExtras());
            LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
        }
        stopForeground(true);
    }
}
