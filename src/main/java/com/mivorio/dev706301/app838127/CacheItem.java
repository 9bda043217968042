package com.mivorio.dev706301.app838127;

/**
 * One entry of an audio cache map: whether the track is downloaded, the name of its file in the
 * cache directory, its state and progress.
 */
public class CacheItem {

    public enum ItemState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
    }

    public boolean downloaded;
    public String fileName;
    public ItemState state = ItemState.NONE;
    /** Set through the cache service's setItemProgress; the players reset it to 0. */
    public int progress;

    public CacheItem() { }

    public CacheItem(boolean downloaded, String fileName, ItemState state) {
        this.downloaded = downloaded;
        this.fileName = fileName;
        this.state = state;
    }

    /** A new item that is not downloaded, has no file and no state. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
