package com.mivorio.dev706301.app838127;

import android.app.PendingIntent;

/**
 * What a client of the audio cache can ask of it: the entries of the current cache map, keyed by
 * the track's URI, and the downloads into the cache directory.
 */
public interface AudioCacheApi {

    /** Told each time an entry's state changes; aFilename is the entry's key. */
    interface StatusListener {
        void onStatusChanged(String aFilename, CacheItem.ItemState aState);
    }

    /** The entry for the URI, or an empty item when there is none. */
    CacheItem getItem(String aFromUri);

    void setItemDownloaded(String aFromUri, boolean aDownloaded);

    void setItemProgress(String aFromUri, int aProgress);

    void setItemState(String aFromUri, CacheItem.ItemState aState);

    /** True when the cache holds an entry for the URI that is in use (state other than NONE). */
    boolean isReady(String aFromUri);

    /** True when the cache holds an entry for the URI. */
    boolean isCached(String aFromUri);

    /** Full path of the entry's file in the cache directory. */
    String getItemFilePath(String aFromUri);

    String getItemTempPath(String aFromUri);

    boolean startDownload(String aFromUri, boolean aOverwrite, boolean aAutoplay, PendingIntent aAutoplayIntent);

    boolean queueDownload(String aFromUri);

    String getCacheDirectory();

    void cancelDownload(String aFromUri);

    boolean deleteCache(String aFromUri);
}
