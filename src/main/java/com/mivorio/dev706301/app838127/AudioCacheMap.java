/*
 * Keeps the entries in a LinkedHashMap whose insertion order decides which entry trim() evicts
 * first. setItemDownloaded, setItemProgress and setItemState go through obtain(), so naming an
 * unknown URI creates an entry with a derived file name. Each of them then calls trim() after
 * leaving the lock. The status listener hears only real changes to the downloaded flag or state,
 * also outside the lock. writeTo and readFrom store the entries in a versioned binary form, and
 * temp paths live in memory only.
 */
package com.mivorio.dev706301.app838127;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One audio cache: the entries of downloaded (or downloading) tracks keyed by their URI, each
 * with the name of its file in the shared cache directory. Holds at most maxSize entries; adding
 * one more drops the oldest, deleting its file and telling deleteCallback. Used from the main
 * thread and from the loader, saver and updater services, so every access is synchronized.
 */
public class AudioCacheMap {

    /**
     * aFromPath receives the evicted entry's key, aToPath its full file path, and aDeleted what
     * FileDeleteTask reported.
     */
    public interface CacheDeleteListener {
        void onFileDeleted(String aFromPath, String aToPath, boolean aDeleted);
    }

    /**
     * maxSize 0 means it is never trimmed, and it has no delete listener.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Written first by writeTo; readFrom rejects a file whose first int differs.
     */
    private static final int FILE_VERSION = 1;

    /**
     * Volatile so a listener set on one thread is seen by threads calling the setters; readers
     * copy it to a local before the null check.
     */
    public volatile AudioCacheApi.StatusListener statusCallback;
    public volatile CacheDeleteListener deleteCallback;

    private final int maxSize;
    /**
     * Putting an existing key keeps its place, so the eldest entry is the one added first, not the
     * least recently used.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>();
    /**
     * Not written by writeTo, so temp paths do not survive a save and reload.
     */
    private final Map<String, String> tempPaths = new HashMap<>();

    /** A size of 0 or less sets no limit. */
    public AudioCacheMap(int aMaxSize, CacheDeleteListener aDeleteListener) {
        maxSize = aMaxSize;
        deleteCallback = aDeleteListener;
    }

    /** Adds the other map's entries; where both hold a key, a downloaded entry wins. */
    public void merge(AudioCacheMap aOther) {
        List<Map.Entry<String, CacheItem>> entries;
        synchronized (aOther) {
            // The other map is copied under its own lock first, so the two locks are never held
            // together.
            entries = new ArrayList<>(aOther.items.entrySet());
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries) {
                CacheItem mine = items.get(entry.getKey());
                CacheItem theirs = entry.getValue();
                // A missing key is added; an existing one is replaced only when it is not
                // downloaded and the other's is, so a downloaded entry is never overwritten.
                if (mine == null || (!mine.downloaded && theirs.downloaded)) {
                    CacheItem copy = new CacheItem(theirs.downloaded, theirs.fileName, theirs.state);
                    copy.progress = theirs.progress;
                    items.put(entry.getKey(), copy);
                }
            }
        }
        // trim() takes the lock itself and deletes files without it, so it runs after the lock is
        // released.
        trim();
    }

    public synchronized CacheItem getItem(String aKey) {
        CacheItem item = items.get(aKey);
        // Unknown keys give CacheItem.empty() without adding it to the map, unlike obtain().
        return item != null ? item : CacheItem.empty();
    }

    public void setItemDownloaded(String aKey, boolean aDownloaded) {
        CacheItem item;
        synchronized (this) {
            item = obtain(aKey);
            // Returning here skips the listener and trim when the flag already has this value.
            if (item.downloaded == aDownloaded) return;
            item.downloaded = aDownloaded;
        }
        // The listener gets the item's state, not the downloaded flag.
        notifyStatus(aKey, item.state);
        trim();
    }

    public void setItemProgress(String aKey, int aProgress) {
        synchronized (this) {
            // Progress changes never reach the status listener.
            obtain(aKey).progress = aProgress;
        }
        trim();
    }

    public void setItemProgress(String aKey, int aProgress, CacheItem.ItemState aState) {
        // Two separately locked steps, so another thread may see the new progress before the new
        // state.
        setItemProgress(aKey, aProgress);
        setItemState(aKey, aState);
    }

    public void setItemState(String aKey, CacheItem.ItemState aState) {
        synchronized (this) {
            CacheItem item = obtain(aKey);
            if (item.state == aState) return;
            item.state = aState;
        }
        notifyStatus(aKey, aState);
        trim();
    }

    public synchronized CacheItem.ItemState getItemState(String aKey) {
        CacheItem item = items.get(aKey);
        return item != null ? item.state : CacheItem.ItemState.NONE;
    }

    /** True when the map holds the key with a state other than NONE. */
    public synchronized boolean isItemReady(String aKey) {
        CacheItem item = items.get(aKey);
        return item != null && item.state != CacheItem.ItemState.NONE;
    }

    public synchronized boolean hasKey(String aKey) {
        return items.containsKey(aKey);
    }

    /** Where the key's file is, or will be once downloaded. */
    public synchronized String getKeyFilePath(String aKey) {
        CacheItem item = items.get(aKey);
        // A stored non-empty file name wins; otherwise the name is derived from the key, so a path
        // exists before any entry does.
        String name = item != null && item.fileName != null && item.fileName.length() > 0 ? item.fileName : buildFileName(aKey);
        return getCacheDirectory() + "/" + name;
    }

    public synchronized String getKeyTempPath(String aKey) {
        String path = tempPaths.get(aKey);
        return path != null ? path : "";
    }

    public synchronized void setKeyTempPath(String aKey, String aPath) {
        tempPaths.put(aKey, aPath);
    }

    /** The file the downloader writes while a download runs (see Downloader). */
    public String buildTempPath(String aKey) {
        // Derived from the file path each time and never stored, unlike getKeyTempPath.
        return getKeyFilePath(aKey) + Downloader.PART_SUFFIX;
    }

    /** The shared directory of the downloaded tracks, the app's own folder on shared storage. */
    public String getCacheDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/com.mivorio.dev706301.app838127/files/audio_cache";
    }

    /**
     * Entries are written in eviction order as key, downloaded, file name (empty for null), state
     * name and progress; readFrom reads the same order.
     */
    synchronized void writeTo(DataOutputStream aOut) throws IOException {
        aOut.writeInt(FILE_VERSION);
        aOut.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            aOut.writeUTF(entry.getKey());
            aOut.writeBoolean(item.downloaded);
            aOut.writeUTF(item.fileName != null ? item.fileName : "");
            aOut.writeUTF(item.state.name());
            aOut.writeInt(item.progress);
        }
    }

    static AudioCacheMap readFrom(DataInputStream aIn, int aMaxSize) throws IOException {
        if (aIn.readInt() != FILE_VERSION) throw new IOException("Unknown audio cache file version");
        // The loaded map has no delete or status listener.
        AudioCacheMap map = new AudioCacheMap(aMaxSize, null);
        int count = aIn.readInt();
        try {
            for (int i = 0; i < count; i++) {
                String key = aIn.readUTF();
                // Arguments are evaluated left to right, so downloaded is read before the file
                // name, as writeTo wrote them.
                CacheItem item = new CacheItem(aIn.readBoolean(), aIn.readUTF(), null);
                // An unknown state name makes valueOf throw IllegalArgumentException, which is
                // rethrown as IOException.
                item.state = CacheItem.ItemState.valueOf(aIn.readUTF());
                item.progress = aIn.readInt();
                // Entries are put without trim(), so a file with more entries than aMaxSize loads
                // them all.
                map.items.put(key, item);
            }
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        return map;
    }

    private CacheItem obtain(String aKey) {
        CacheItem item = items.get(aKey);
        if (item == null) {
            item = CacheItem.empty();
            // The file name is fixed when the entry is created, so later path lookups keep using
            // it.
            item.fileName = buildFileName(aKey);
            items.put(aKey, item);
        }
        return item;
    }

    /** A name unique to the URI that keeps the URI's own file name, e.g. "1a2b3c4d_track.mp3". */
    static String buildFileName(String aKey) {
        String name = aKey != null ? aKey : "";
        int end = name.length();
        int query = name.indexOf('?');
        if (query >= 0) end = query;
        int fragment = name.indexOf('#');
        if (fragment >= 0 && fragment < end) end = fragment;
        name = name.substring(name.lastIndexOf('/', end - 1) + 1, end).replaceAll("[^A-Za-z0-9._-]", "_");
        // Keeps the last 64 characters, so the extension survives.
        if (name.length() > 64) name = name.substring(name.length() - 64);
        // %08x prints the hash as eight hex digits, negatives as two's complement; a null key
        // gives "00000000_".
        return String.format("%08x_%s", aKey != null ? aKey.hashCode() : 0, name);
    }

    private void notifyStatus(String aKey, CacheItem.ItemState aState) {
        AudioCacheApi.StatusListener listener = statusCallback;
        if (listener != null) listener.onStatusChanged(aKey, aState);
    }

    /** Drops the oldest entries over maxSize; their downloaded files are deleted. */
    private void trim() {
        while (true) {
            final String key;
            CacheItem item;
            synchronized (this) {
                // Rechecked under the lock on each pass, so one call removes as many eldest
                // entries as needed, one per loop.
                if (maxSize <= 0 || items.size() <= maxSize) return;
                Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
                Map.Entry<String, CacheItem> eldest = it.next();
                key = eldest.getKey();
                item = eldest.getValue();
                it.remove();
                // The evicted key's temp path goes with it.
                tempPaths.remove(key);
            }
            // Only downloaded entries with a file name get their file deleted; others just leave
            // the map.
            if (item.downloaded && item.fileName != null && item.fileName.length() > 0) {
                final String path = getCacheDirectory() + "/" + item.fileName;
                new FileDeleteTask(new FileDeleteTask.FileDeleteListener() {
                    @Override
                    public void onFileDeleted(boolean aDeleted) {
                        // deleteCallback is read when the task reports back, not when it is
                        // started.
                        CacheDeleteListener listener = deleteCallback;
                        if (listener != null) listener.onFileDeleted(key, path, aDeleted);
                    }
                }).execute(path);
            }
        }
    }
}
