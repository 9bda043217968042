package com.mivorio.dev706301.app838127;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an audio cache file from the app's files dir, registers the map with
 * AudioCacheService.putCacheMap under the file's name, then broadcasts LOADED. A missing file
 * gives FILE_NOT_FOUND, an unreadable one ERROR. Each broadcast carries FILENAME and echoes
 * MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    public static final String EXTRA_FILENAME = "com.mivorio.dev706301.app838127.extra.FILENAME";
    public static final String EXTRA_MERGE_AND_DELETE = "com.mivorio.dev706301.app838127.extra.MERGE_AND_DELETE";

    public static final String BROADCAST_LOADED = "com.mivorio.dev706301.app838127.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_FILE_NOT_FOUND = "com.mivorio.dev706301.app838127.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    public static final String BROADCAST_ERROR = "com.mivorio.dev706301.app838127.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String result;
        try {
            AudioCacheService.putCacheMap(filename, load(this, filename));
            result = BROADCAST_LOADED;
        } catch (FileNotFoundException e) {
            result = BROADCAST_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            result = BROADCAST_ERROR;
        }
        Intent reply = new Intent(result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(EXTRA_FILENAME, filename);
        reply.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    /** Reads the named cache file of the app's files dir. */
    static AudioCacheMap load(Context aContext, String aFilename) throws IOException {
        if (aFilename == null || aFilename.length() == 0) throw new FileNotFoundException();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(aContext.openFileInput(aFilename)))) {
            return AudioCacheMap.readFrom(in, AudioCacheService.defaultCacheSize());
        }
    }
}
