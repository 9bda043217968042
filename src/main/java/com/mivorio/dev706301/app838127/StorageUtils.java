package com.mivorio.dev706301.app838127;

import android.os.Environment;

/**
 * State of the shared (external) storage, read by the audio cache and the players.
 */
public class StorageUtils {

    private StorageUtils() { }

    /** True when the shared storage is mounted, so cached files can be read. */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** True when the shared storage is mounted writable, so queued downloads may start. */
    public static boolean isDownloadAllowed() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
