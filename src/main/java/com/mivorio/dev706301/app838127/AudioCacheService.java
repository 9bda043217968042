/*
 * Keeps the current cache of downloaded audio items for bound clients and drives helper services
 * that load, save and update cache files and download items. Clients call setCurrentCache,
 * startDownload or deleteCache, or send start intents. Each call starts a helper service with
 * intent extras. The four receivers registered in onCreate take the helpers' local broadcasts,
 * update currentMap, pendingDownloads and the change timestamps, and send AudioCache broadcasts to
 * local listeners. A static map keyed by file name holds each cache map. While activeTaskCount is
 * above zero the service stays in the foreground, and a changed cache is saved when the count
 * drops back to zero and in onDestroy.
 */
package com.mivorio.dev706301.app838127;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheApi {
    public AudioCacheService() { }

    /**
     * Set in onCreate. Every broadcast helper and every receiver registration uses it, so they all
     * rely on onCreate having run first.
     */
    android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * File name that currentMap belongs to. While it is empty, setCurrentCache merges instead of
     * saving. SAVE_CACHE and LOAD_CACHE intents without a FILENAME then have no name to fall back
     * on and do nothing.
     */
    private String currentCacheName = "";
    /**
     * A cache name to load once the running save reports SAVED, CANCELLED or ERROR. The saver
     * receiver loads it and then clears it.
     */
    private String pendingCacheName = "";
    /**
     * Time of the last SAVED broadcast that matched savingName. isSaveNeeded compares it with
     * lastChangedTime.
     */
    private long lastSavedTime;
    /**
     * Set on each status change and on each accepted load or merge. For example, a change at 5000
     * after a save at 4000 makes isSaveNeeded true.
     */
    private long lastChangedTime;
    /**
     * Raised by startDownloadForeground and lowered by endDownloadForeground, which also clamps it
     * at zero.
     */
    private int activeTaskCount;
    /**
     * Keys of downloads counted by this service. It is null instead of empty: every removal sets
     * it back to null once it empties, so readers check for null first.
     */
    private Set<String> pendingDownloads;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Static, so the entries belong to the process rather than to one service instance and outlast
     * onDestroy. The ConcurrentHashMap is created lazily by the first putCacheMap with a non-empty
     * key.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    /**
     * Returns null for a null or empty key, or before any map has been put. It never creates a
     * map.
     */
    public static AudioCacheMap getCacheMap(String aKey) {
        if (aKey != null && aKey.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(aKey);
        }
        return null;
    }

    /** The cache the players share: each makes "audio_cache.dat" current once bound; null before. */
    static AudioCacheMap getSharedCacheMap() {
        return getCacheMap("audio_cache.dat");
    }

    /**
     * A null map removes the entry for that key. An empty or null key is ignored entirely, so
     * nothing is stored for a cache that has no name yet.
     */
    public static void putCacheMap(String aKey, AudioCacheMap aMap) {
        if (aKey != null && aKey.length() > 0) {
            if (cacheMaps == null) cacheMaps = new ConcurrentHashMap<>();
            if (cacheMaps != null) {
                if (aMap != null) {
                    cacheMaps.put(aKey, aMap);
                }
                else {
                    cacheMaps.remove(aKey);
                }
            }
        }
    }

    /**
     * Registers the map under its name before the saver starts. startSaver registers it again
     * under the same name, so this is harmless.
     */
    private void saveCurrentCache() {
        putCacheMap(currentCacheName, currentMap);
        saveCache(currentCacheName);
    }

    /**
     * If no map is registered under aFilename, it builds a fresh map, registers it and starts an
     * async load. The LOADED handler later calls this method again with the same name, finds that
     * map and takes the second branch. If a map is already registered, it is adopted, and the
     * callbacks are attached so its events reach this service's broadcasts. The name is changed
     * last, after currentMap already points at the new map.
     */
    private void switchCache(String aFilename, boolean aMergeWithCurrent) {
        AudioCacheMap map = getCacheMap(aFilename);
        if (map == null) {
            AudioCacheMap previousMap = currentMap;
            currentMap = new AudioCacheMap(defaultCacheSize(), deleteCallback);
            // With aMergeWithCurrent true, items held before any cache name was set carry over
            // into the new map instead of being dropped.
            if (aMergeWithCurrent && previousMap != null) currentMap.merge(previousMap);
            currentMap.statusCallback = statusCallback;
            // The map is registered before loadCache runs, so the LOADED handler's switchCache
            // reuses it instead of starting a second load for the same name.
            putCacheMap(aFilename, currentMap);
            loadCache(aFilename);
        }
        else {
            map.deleteCallback = deleteCallback;
            map.statusCallback = statusCallback;
            // The identity check stops a map from being merged into itself, which happens when the
            // LOADED handler switches to the map already current.
            if (aMergeWithCurrent && currentMap != null && map != currentMap) {
                map.merge(currentMap);
            }
            currentMap = map;
        }
        currentCacheName = aFilename;
    }

    /**
     * Asks the loader to load aFilename with MERGE_AND_DELETE set. It skips the current file and
     * any name recorded by markNotFound. After a merge the LOADED handler deletes the file and
     * marks it not found, so each file is merged at most once. aFilename must not be null.
     */
    public void loadAndMerge(String aFilename) {
        if (aFilename.length() > 0 && !isMarkedNotFound(this, aFilename) && !aFilename.equals(currentCacheName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev706301.app838127.extra.FILENAME", aFilename);
            intent.putExtra("com.mivorio.dev706301.app838127.extra.MERGE_AND_DELETE", true);
            startService(intent);
        }
    }

    /**
     * Handles three cases. The same name does nothing. With no current name yet, the call switches
     * with a merge and no save. Otherwise the current cache is saved and the switch runs without a
     * merge. For example, going from "a.dat" to "b.dat" starts a saver for a.dat, then calls
     * switchCache("b.dat", false). When currentMap is null, as after onDestroy, the save is
     * skipped.
     */
    public void setCurrentCache(String aFilename) {
        if (aFilename.length() > 0) {
            if (currentMap != null) {
                if (aFilename.equals(currentCacheName)) return;
                if (currentCacheName == null || currentCacheName.length() <= 0) {
                    switchCache(aFilename, true);
                    return;
                }
                saveCurrentCache();
            }
            switchCache(aFilename, false);
        }
    }

    /**
     * Attached to every map this service creates or adopts. A successful delete becomes a DELETED
     * broadcast. A failure becomes an ERROR broadcast whose message names the target path.
     */
    private AudioCacheMap.CacheDeleteListener deleteCallback = new AudioCacheMap.CacheDeleteListener() {
        @Override
        public void onFileDeleted(String aFromPath, String aToPath, boolean aDeleted) {
            if (aDeleted) {
                broadcastDeleted(aFromPath, aToPath);
                return;
            }
            broadcastErrorMessage(aFromPath, getString(R.string.unable_to_delete_file, aToPath));
        }
    };

    /**
     * Each status change stamps lastChangedTime so the next saveIfChanged writes the cache. It
     * then broadcasts STATUS_CHANGE with the state's enum name and forwards the change to
     * externalListener when one is set.
     */
    private AudioCacheApi.StatusListener statusCallback = new AudioCacheApi.StatusListener() {
        @Override
        public void onStatusChanged(String aFilename, CacheItem.ItemState aState) {
            lastChangedTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev706301.app838127.extra.STATUS", aState.name());
            intent.putExtra("com.mivorio.dev706301.app838127.extra.FILE", aFilename);
            broadcastManager.sendBroadcast(intent);
            if (externalListener != null) externalListener.onStatusChanged(aFilename, aState);
        }
    };

    private AudioCacheLoaderReceiver loaderReceiver;
    private String loadingName;
    /**
     * Handles loader results for the tracked load in loadingName and for loads that carry
     * MERGE_AND_DELETE.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev706301.app838127.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    // The merge-and-delete path acts only on a file other than the current one
                    // that has a map registered under its name. That map takes in currentMap's
                    // entries, becomes current under currentCacheName, has its file deleted
                    // asynchronously and is dropped from cacheMaps.
                    boolean deleteLoadedFile = intent.getBooleanExtra("com.mivorio.dev706301.app838127.extra.MERGE_AND_DELETE", false);
                    if (deleteLoadedFile) {
                        boolean mergedAndDeleted = false;
                        if (!filename.equals(currentCacheName)) {
                            AudioCacheMap map = getCacheMap(filename);
                            if (map != null) {
                                mergedAndDeleted = true;
                                if (map != null) {
                                    map.deleteCallback = deleteCallback;
                                    map.statusCallback = statusCallback;
                                    // The loaded map receives the merge and replaces currentMap;
                                    // the old currentMap object is not written to by this step.
                                    if (map != currentMap && currentMap != null) map.merge(currentMap);
                                    currentMap = map;
                                    // Re-registers under the current name so
                                    // getCacheMap(currentCacheName) returns the merged map rather
                                    // than the one it replaced.
                                    putCacheMap(currentCacheName, currentMap);
                                }
                                File fileToDelete = getFileStreamPath(filename);
                                String fromFilePath = fileToDelete.getAbsolutePath();
                                if (fileToDelete.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.FileDeleteListener() {
                                        @Override
                                        public void onFileDeleted(boolean aDeleted) {
                                        }
                                    }).execute(fromFilePath);
                                }
                                // The name is marked whether or not the file still existed, so
                                // isMarkedNotFound makes loadAndMerge skip it from now on.
                                markNotFound(AudioCacheService.this, filename);
                                if (filename != null && filename.length() > 0 && cacheMaps != null) {
                                    cacheMaps.remove(filename);
                                }
                            }
                        }
                        // LOADED is broadcast only when a merge happened. mergedAndDeleted stays
                        // false for the current name or when no map is registered under the file
                        // name.
                        if (mergedAndDeleted) {
                            lastChangedTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else if (filename.equals(currentCacheName)) {
                        // A plain load is accepted only while its name is still current; a result
                        // for a cache the service has switched away from is ignored. The map is
                        // registered by then, so switchCache adopts it and merges in any items
                        // added while it loaded.
                        switchCache(filename, true);
                        if (filename.equals(pendingCacheName)) pendingCacheName = "";
                        lastChangedTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        loadingName = "";
                    }
                }
            }
            else if ("com.mivorio.dev706301.app838127.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FILENAME");
                // Only the tracked load counts. Clearing loadingName lets loadCache request the
                // same file again, since loadCache skips a name that equals loadingName.
                if (filename != null && filename.equals(loadingName)) {
                    broadcastCancelled(filename);
                    loadingName = "";
                }
            }
            else if ("com.mivorio.dev706301.app838127.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FILENAME");
                boolean deleteLoadedFile = intent.getBooleanExtra("com.mivorio.dev706301.app838127.extra.MERGE_AND_DELETE", false);
                // A missing file on a merge load only records the name. A missing file on the
                // tracked load reports a generic error.
                if (deleteLoadedFile) {
                    // tried to merge, but cache wasn't available, so remember its name
                    markNotFound(AudioCacheService.this, filename);
                }
                else {
                    if (filename != null && filename.equals(loadingName)) {
                        broadcastError();
                        loadingName = "";
                    }
                }
            }
            else if ("com.mivorio.dev706301.app838127.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FILENAME");
                boolean deleteLoadedFile = intent.getBooleanExtra("com.mivorio.dev706301.app838127.extra.MERGE_AND_DELETE", false);
                // Errors on merge loads are dropped without a broadcast; only the tracked load
                // reports one.
                if (!deleteLoadedFile) {
                    if (filename != null && filename.equals(loadingName)) {
                        broadcastError();
                        loadingName = "";
                    }
                }
            }
        }
    }

    private AudioCacheSaverReceiver saverReceiver;
    private String savingName;
    /**
     * Each of the three outcomes acts only when it matches savingName. Each clears savingName so
     * startSaver accepts that name again, then starts any pending load. Only SAVED stamps
     * lastSavedTime, so after a cancel or an error isSaveNeeded stays true.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev706301.app838127.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FILENAME");
                if (filename != null && filename.equals(savingName)) {
                    // The stamp is taken when the result arrives. Changes stamped earlier,
                    // including those made while the saver ran, no longer make isSaveNeeded true.
                    lastSavedTime = System.currentTimeMillis();
                    Intent cacheIntent = new Intent();
                    cacheIntent.setAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.SAVED");
                    cacheIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    cacheIntent.putExtra("com.mivorio.dev706301.app838127.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(cacheIntent);
                    savingName = "";
                    if (pendingCacheName != null && pendingCacheName.length() > 0) {
                        loadCache(pendingCacheName);
                        pendingCacheName = "";
                    }
                }
            }
            else if ("com.mivorio.dev706301.app838127.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FILENAME");
                if (filename != null && filename.equals(savingName)) {
                    broadcastCancelled(filename);
                    savingName = "";
                    if (pendingCacheName != null && pendingCacheName.length() > 0) {
                        loadCache(pendingCacheName);
                        pendingCacheName = "";
                    }
                }
            }
            else if ("com.mivorio.dev706301.app838127.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FILENAME");
                if (filename != null && filename.equals(savingName)) {
                    broadcastError();
                    savingName = "";
                    if (pendingCacheName != null && pendingCacheName.length() > 0) {
                        loadCache(pendingCacheName);
                        pendingCacheName = "";
                    }
                }
            }
        }
    }

    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Handles AudioCacheUpdater results for downloads that finished for a cache other than the
     * current one. Those downloads are handed over in the DOWNLOADED branch of
     * FileDownloaderReceiver, and the results carry the item key in KEY and the file path in PATH.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev706301.app838127.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String fromPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.KEY");
                if (fromPath != null && fromPath.length() > 0) {
                    String toPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY", false);
                    // Autoplay for downloads of another cache fires here rather than in the
                    // downloader receiver, which sends it only for the current cache. A cancelled
                    // PendingIntent is ignored.
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignore
                            }
                        }
                    }
                    // Both branches broadcast DOWNLOADED. Only a counted download releases the
                    // foreground, so activeTaskCount is lowered once for each download this
                    // service counted.
                    if (isPendingDownload(fromPath)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromPath);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        broadcastDownloaded(fromPath, toPath);
                        endDownloadForeground();
                    } else
                        broadcastDownloaded(fromPath, toPath);
                }
            }
            else if ("com.mivorio.dev706301.app838127.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String fromPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.KEY");
                // A cancel or error from the updater sends no broadcast; it only releases the
                // foreground for a counted key.
                if (fromPath != null && fromPath.length() > 0 && isPendingDownload(fromPath)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromPath);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    endDownloadForeground();
                }
            }
            else if ("com.mivorio.dev706301.app838127.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String fromPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.KEY");
                if (fromPath != null && fromPath.length() > 0 && isPendingDownload(fromPath)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromPath);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    endDownloadForeground();
                }
            }
        }
    }

    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Handles FileDownloader broadcasts. The AUDIO_CACHE_FILENAME extra holds the cache name that
     * startDownload or cancelDownload sent.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String brand = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.AUDIO_CACHE_FILENAME");
            // True only while that cache is still current. Events for other caches are still
            // applied when currentMap.isItemReady(fromPath) returns true.
            boolean matchesCurrent = brand != null && brand.equals(currentCacheName);

            if ("com.mivorio.dev706301.app838127.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FROM_URI");
                // The key joins pendingDownloads here as well, so a download first seen through
                // this broadcast is later released like one started by startDownload. The set
                // ignores duplicates.
                if (fromPath != null && fromPath.length() > 0 && (matchesCurrent || currentMap.isItemReady(fromPath))) {
                    String toPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.TO_PATH");
                    currentMap.setItemState(fromPath, CacheItem.ItemState.DOWNLOADING);
                    addPendingDownload(fromPath);
                    Intent cacheIntent = new Intent();
                    cacheIntent.setAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.DOWNLOADING");
                    cacheIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    cacheIntent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", fromPath);
                    cacheIntent.putExtra("com.mivorio.dev706301.app838127.extra.TO_PATH", toPath);
                    broadcastManager.sendBroadcast(cacheIntent);
                }
            }

            if ("com.mivorio.dev706301.app838127.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FROM_URI");
                if (fromPath != null && fromPath.length() > 0) {
                    // The item is marked downloaded and DOWNLOADED in currentMap. The autoplay
                    // intent is sent only for the current cache.
                    if (matchesCurrent || currentMap.isItemReady(fromPath)) {
                        String toPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.TO_PATH");
                        currentMap.setItemDownloaded(fromPath, true);
                        currentMap.setItemState(fromPath, CacheItem.ItemState.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY", false);
                        if (autoplay && matchesCurrent) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // ignore
                                }
                            }
                        }
                        // Computed before the key leaves pendingDownloads, because after the
                        // removal isPendingDownload would return false and the foreground would
                        // never be released.
                        boolean ownDownload = matchesCurrent || isPendingDownload(fromPath);

                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromPath);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }

                        // Listeners hear DOWNLOADED here only for the current cache. For other
                        // caches the broadcast comes from the updater receiver.
                        if (matchesCurrent) broadcastDownloaded(fromPath, toPath);

                        if (ownDownload) {
                            endDownloadForeground();
                        }
                    }

                    // For another cache, AudioCacheUpdater is started as a foreground service with
                    // the original extras plus the cache name, KEY and PATH. When it broadcasts
                    // SAVED, AudioCacheUpdaterReceiver reads those same extras. This runs even
                    // when the block above also updated currentMap.
                    if (!matchesCurrent) {
                        String toPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.TO_PATH");
                        if (brand != null && !brand.isEmpty() && fromPath != null && !fromPath.isEmpty() && toPath != null && !toPath.isEmpty()) {
                            Intent updateIntent = new Intent("com.mivorio.dev706301.app838127.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
                            // Copying the original extras carries AUTOPLAY and AUTOPLAY_INTENT
                            // along for the updater receiver to read.
                            if (intent != null) updateIntent.putExtras(intent.getExtras());
                            updateIntent.putExtra("com.mivorio.dev706301.app838127.extra.AUDIO_CACHE_FILENAME", brand);
                            updateIntent.putExtra("com.mivorio.dev706301.app838127.extra.KEY", fromPath);
                            updateIntent.putExtra("com.mivorio.dev706301.app838127.extra.PATH", toPath);
                            android.support.v4.content.ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }
            }
            else if ("com.mivorio.dev706301.app838127.FileDownloader.broadcast.PROGRESS".equals(action)) {
                // Both byte counts default to 0 when missing and are cast to int, so sizes above
                // Integer.MAX_VALUE wrap. Only the last path segment is shown. For example,
                // "/sdcard/cache/x.mp3" becomes "x.mp3"; a backslash is tried only when there is
                // no slash.
                String fromPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FROM_URI");
                if (fromPath != null && fromPath.length() > 0 && (matchesCurrent || currentMap.isItemReady(fromPath))) {
                    long pos = intent.getLongExtra("com.mivorio.dev706301.app838127.extra.PROGRESS_BYTES", 0);
                    long max = intent.getLongExtra("com.mivorio.dev706301.app838127.extra.TOTAL_BYTES", 0);
                    String toPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.TO_PATH");
                    if (toPath == null) toPath = "";
                    else {
                        int lastSlash = toPath.lastIndexOf('/');
                        if (lastSlash < 0)
                            lastSlash = toPath.lastIndexOf('\\');
                        if (lastSlash >= 0)
                            toPath = toPath.substring(lastSlash + 1);
                    }
                    Notification progressNotification = getNotificationBuilder()
                            .setContentText(toPath)
                            .setProgress((int) max, (int) pos, false)
                            .build();
                    // Uses the id passed to startForeground, so this replaces the foreground
                    // notification rather than adding a second one.
                    notificationManager.notify(R.id.audio_download_notification, progressNotification);
                }
            } else if ("com.mivorio.dev706301.app838127.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FROM_URI");
                // Sets the CANCELLED state. The foreground is released only for the current cache
                // or a counted key.
                if (fromPath != null && fromPath.length() > 0 && (matchesCurrent || currentMap.isItemReady(fromPath))) {
                    currentMap.setItemState(fromPath, CacheItem.ItemState.CANCELLED);
                    if (matchesCurrent || isPendingDownload(fromPath)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromPath);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        endDownloadForeground();
                    }
                }
            } else if ("com.mivorio.dev706301.app838127.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromPath = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FROM_URI");
                if (fromPath != null && fromPath.length() > 0 && (matchesCurrent || currentMap.isItemReady(fromPath))) {
                    currentMap.setItemState(fromPath, CacheItem.ItemState.ERROR);
                    String msg = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.ERROR_MESSAGE");
                    // A downloader message goes out in the FILE extra, not in ERROR_MESSAGE.
                    // Without a message, the generic error with an empty FILE is sent.
                    if (msg != null && msg.length() > 0) {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra("com.mivorio.dev706301.app838127.extra.FILE", msg);
                        broadcastManager.sendBroadcast(errorIntent);
                    } else
                        broadcastError();
                    if (matchesCurrent || isPendingDownload(fromPath)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromPath);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        endDownloadForeground();
                    }
                }
            }
        }
    }

    /**
     * Field initializers run in textual order, so deleteCallback, declared above, is already set
     * when this map is built. statusCallback is attached in onCreate.
     */
    private AudioCacheMap currentMap = new AudioCacheMap(defaultCacheSize(), deleteCallback);
    /**
     * When non-null, it receives each status change right after the STATUS_CHANGE broadcast.
     */
    private AudioCacheApi.StatusListener externalListener;

    /**
     * Dispatches on the intent action, so both the intent and its action must be non-null.
     * START_NOT_STICKY means the system does not recreate the service after a kill just to
     * redeliver commands.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev706301.app838127.AudioCache.action.START")) {
            // nothing to do
        }
        else if (action.equals("com.mivorio.dev706301.app838127.AudioCache.action.SAVE_CACHE")) {
            // persist back to cache file
            String key = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FILENAME");
            // A missing FILENAME falls back to the current name. If both are empty, saveCache
            // ignores the request.
            if ((key == null || key.length() ==0) && currentCacheName != null && currentCacheName.length() > 0) {
                key = currentCacheName;
            }
            boolean onlyIfDirty = intent.getBooleanExtra("com.mivorio.dev706301.app838127.extra.ONLY_IF_CHANGED", false);
            // With ONLY_IF_CHANGED set, nothing is saved unless lastChangedTime is later than
            // lastSavedTime.
            if (!onlyIfDirty || isSaveNeeded()) saveCache(key);
        }
        else if (action.equals("com.mivorio.dev706301.app838127.AudioCache.action.LOAD_CACHE")) {
            String key = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FILENAME");
            if ((key == null || key.length() ==0) && currentCacheName != null && currentCacheName.length() > 0) {
                key = currentCacheName;
            }
            // loadCache skips a null or empty name and a name that is already loading.
            loadCache(key);
        } else if (action.equals("com.mivorio.dev706301.app838127.AudioCache.action.SET_ITEM")) {
        }
        else if (action.equals("com.mivorio.dev706301.app838127.AudioCache.action.DOWNLOAD")) {
            // queue up a new download
            String fromUri = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev706301.app838127.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY_INTENT");
            // The download extras pass straight to startDownload; a missing AUTOPLAY_INTENT
            // reaches it as null.
            startDownload(fromUri, overwrite, autoplay, autoplayIntent);
        }
        else if (action.equals("com.mivorio.dev706301.app838127.AudioCache.action.DELETE")) {
            // delete from disk
            String fromUri = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.FROM_URI");
            // Deletes the downloaded file of the item keyed by FROM_URI.
            deleteCache(fromUri);
        }
        return START_NOT_STICKY;
    }

    /**
     * Every AudioCache broadcast is sent through the local broadcast manager with the DEFAULT
     * category, so it reaches only receivers in this process.
     */
    final void broadcastLoaded(String aFilename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev706301.app838127.extra.FILENAME", aFilename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String aFromPath, String aToPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", aFromPath);
        intent.putExtra("com.mivorio.dev706301.app838127.extra.TO_PATH", aToPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when startDownload finds the file already on disk and no download is started.
     */
    private void broadcastAlreadyCached(String aFromPath, String aToPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", aFromPath);
        intent.putExtra("com.mivorio.dev706301.app838127.extra.TO_PATH", aToPath);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String aFromPath, String aToPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", aFromPath);
        intent.putExtra("com.mivorio.dev706301.app838127.extra.TO_PATH", aToPath);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String aFilename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev706301.app838127.extra.FILENAME", aFilename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The FILE extra is an empty string, which marks an error not tied to one item.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev706301.app838127.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the item key in FILE and the text in ERROR_MESSAGE.
     */
    final void broadcastErrorMessage(String aKey, String aMessage) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev706301.app838127.extra.ERROR_MESSAGE", aMessage);
        intent.putExtra("com.mivorio.dev706301.app838127.extra.FILE", aKey);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Creates a low-importance channel on Android O and later, hidden on the lock screen, with no
     * badge, lights or vibration. It makes sure a current map exists and registers each receiver
     * only if its field is null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // A null map or the shared AudioCacheMap.EMPTY instance is replaced, so the status
        // callback is never attached to that shared instance.
        if (currentMap == null || currentMap == AudioCacheMap.EMPTY) {
            currentMap = new AudioCacheMap(defaultCacheSize(), deleteCallback);
        }
        currentMap.statusCallback = statusCallback;
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev706301.app838127.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev706301.app838127.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev706301.app838127.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev706301.app838127.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev706301.app838127.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev706301.app838127.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev706301.app838127.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev706301.app838127.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // The tracked names reset together with their receiver's registration, so a stale
                // name cannot block the first save or load.
                savingName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev706301.app838127.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev706301.app838127.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.mivorio.dev706301.app838127.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev706301.app838127.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingName = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev706301.app838127.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.mivorio.dev706301.app838127.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev706301.app838127.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Stores "notfound_" plus the name as true in the private "AudioCacheService" preferences. For
     * example, "old.dat" becomes key "notfound_old.dat". apply() writes to disk asynchronously,
     * but reads in this process see the value at once.
     */
    private static void markNotFound(Context aContext, String aFilename) {
        if (aFilename != null && aFilename.length() > 0) {
            SharedPreferences prefs = aContext.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + aFilename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Null and empty names always count as not marked.
     */
    private static boolean isMarkedNotFound(Context aContext, String aFilename) {
        if (aFilename != null && aFilename.length() > 0) {
            SharedPreferences prefs = aContext.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getBoolean("notfound_" + aFilename, false);
            }
        }
        return false;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true;
    }

    /**
     * Saves under the current name only when a change was stamped after the last save. startSaver
     * ignores an empty name or a null map.
     */
    private void saveIfChanged() {
        if (isSaveNeeded()) {
            System.currentTimeMillis();
            startSaver(currentCacheName, currentMap);
        }
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Receivers are unregistered first so no helper result touches a dying service. The save runs
     * before currentMap is cleared because it needs the map. The callbacks are detached so a map
     * still held in the static cacheMaps no longer calls into this instance.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingName = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingName = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        if (currentMap != null) {
            currentMap.statusCallback = null;
            currentMap.deleteCallback = null;
        }
        currentMap = null;

        super.onDestroy();
    }

    /*========================================================================
      Public Cache API
    ========================================================================*/

    private boolean isSaveNeeded() {
        // The comparison is strict and both stamps start at zero, so a fresh service with no
        // changes never saves.
        return lastChangedTime > lastSavedTime;
    }

    @Override
    public CacheItem getItem(String aFromUri) {
        // After onDestroy currentMap is null, and the API methods below return neutral values
        // (empty item, false, "") or do nothing.
        return currentMap != null ? currentMap.getItem(aFromUri) : CacheItem.empty();
    }

    @Override
    public void setItemDownloaded(String aFromUri, boolean aDownloaded) {
        if (currentMap != null)
            currentMap.setItemDownloaded(aFromUri, aDownloaded);
    }

    @Override
    public void setItemProgress(String aFromUri, int aProgress) {
        if (currentMap != null)
            currentMap.setItemProgress(aFromUri, aProgress);
    }

    @Override
    public void setItemState(String aFromUri, CacheItem.ItemState aState) {
        if (currentMap != null)
            currentMap.setItemState(aFromUri, aState);
    }

    /**
     * Overload that also sets the state. It is not part of the overridden API.
     */
    public void setItemProgress(String aFromUri, int aProgress, CacheItem.ItemState aState) {
        if (currentMap != null)
            currentMap.setItemProgress(aFromUri, aProgress, aState);
    }

    @Override
    public boolean isReady(String aFromUri) {
        return currentMap != null ? currentMap.isItemReady(aFromUri) : false;
    }

    @Override
    public boolean isCached(String aFromUri) {
        return currentMap != null ? currentMap.hasKey(aFromUri) : false;
    }

    @Override
    public String getItemFilePath(String aFromUri) {
        return currentMap != null ? currentMap.getKeyFilePath(aFromUri) : "";
    }

    @Override
    public String getItemTempPath(String aFromUri) {
        return currentMap != null ? currentMap.getKeyTempPath(aFromUri) : "";
    }

    @Override
    public boolean startDownload(String aFromUri, boolean aOverwrite, boolean aAutoplay, PendingIntent aAutoplayIntent) {

        // A key already counted returns true without touching the foreground or the count.
        if (isPendingDownload(aFromUri))
            return true;

        // The foreground state and activeTaskCount increment happen before any early return. An
        // already-cached or rejected request lowers the count again before returning.
        Notification foregroundNotification = getNotificationBuilder()
                .setContentText("")
                .build();
        startDownloadForeground(foregroundNotification);

        if (currentMap != null && aFromUri != null && aFromUri.length() > 0) {
            // Without overwrite, a known key whose file exists ends here as READY. A known key
            // whose file is missing falls through and is downloaded again.
            if (!aOverwrite && currentMap.hasKey(aFromUri)) {
                String toPath = currentMap.getKeyFilePath(aFromUri);
                if (new File(toPath).exists()) {
                    currentMap.setItemState(aFromUri, CacheItem.ItemState.READY);
                    broadcastAlreadyCached(aFromUri, toPath);
                    endDownloadForeground();
                    return true;
                }
            }
            // With no external storage the method ends with false and releases the foreground it
            // took.
            if (StorageUtils.isExternalStorageAvailable()) {
                currentMap.setItemState(aFromUri, CacheItem.ItemState.QUEUED);
                // Makes sure the cache directory exists; the mkdirs result is not checked.
                new File(currentMap.getCacheDirectory()).mkdirs();
                String tempPath = currentMap.buildTempPath(aFromUri);
                currentMap.setKeyTempPath(aFromUri, tempPath);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", aFromUri);
                intent.putExtra("com.mivorio.dev706301.app838127.extra.TO_PATH", currentMap.getKeyFilePath(aFromUri));
                intent.putExtra("com.mivorio.dev706301.app838127.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY", aAutoplay);
                // The current cache name travels with the download, so the receiver can tell when
                // the result arrives whether it still belongs to the current cache.
                intent.putExtra("com.mivorio.dev706301.app838127.extra.AUDIO_CACHE_FILENAME", currentCacheName);
                intent.putExtra("com.mivorio.dev706301.app838127.extra.TIMESTAMP", System.currentTimeMillis());
                if (aAutoplayIntent != null)
                    intent.putExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY_INTENT", aAutoplayIntent);
                // Always false here; aOverwrite only decides whether the cache check above is
                // skipped.
                intent.putExtra("com.mivorio.dev706301.app838127.extra.OVERWRITE", false);
                ArrayList<String> badMimeTypes = new ArrayList<>();
                badMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev706301.app838127.extra.UNACCEPTABLE_MIME_TYPES", badMimeTypes);
                startService(intent);

                // The count raised above stays raised until a DOWNLOADED, CANCELLED or ERROR
                // broadcast for this key calls endDownloadForeground.
                addPendingDownload(aFromUri);
                return true;
            }
        }
        endDownloadForeground();
        return false;
    }

    @Override
    public boolean queueDownload(String aFromUri) {
        // Same as startDownload with no overwrite, no autoplay and no autoplay intent.
        return startDownload(aFromUri, false, false, null);
    }

    @Override
    public String getCacheDirectory() {
        return currentMap != null ? currentMap.getCacheDirectory() : "";
    }

    /** Full path of a cached file named by a CacheItem's fileName. */
    public String getCacheFilePath(String aFileName) {
        // For example, directory "/data/cache" and "a.mp3" give "/data/cache/a.mp3". With no
        // current map the result is "/a.mp3".
        return getCacheDirectory() + "/" + aFileName;
    }

    @Override
    public void cancelDownload(String aFromUri) {
        // Only QUEUED or DOWNLOADING items are sent a CANCEL. The state changes later, when
        // FileDownloader broadcasts CANCELLED.
        if (currentMap != null && aFromUri != null && aFromUri.length() > 0) {
            CacheItem.ItemState state = currentMap.getItemState(aFromUri);
            if (state == CacheItem.ItemState.QUEUED || state == CacheItem.ItemState.DOWNLOADING) {
                Intent intent = new Intent("com.mivorio.dev706301.app838127.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", aFromUri);
                intent.putExtra("com.mivorio.dev706301.app838127.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.mivorio.dev706301.app838127.extra.AUDIO_CACHE_FILENAME", currentCacheName);
                startService(intent);
            }
        }
    }

    @Override
    public boolean deleteCache(final String aFromUri) {
        // Returns true for any known key while storage is available, even when the file is missing
        // or its later delete fails; failures arrive as an ERROR broadcast.
        if (currentMap != null && aFromUri != null && aFromUri.length() > 0 && StorageUtils.isExternalStorageAvailable() && currentMap.hasKey(aFromUri)) {
            final String path = currentMap.getKeyFilePath(aFromUri);
            if (path != null && path.length() > 0) {
                if (new File(path).exists()) {
                    // The map is captured when the request is made, so the async result updates
                    // that map even if currentMap changes meanwhile.
                    final AudioCacheMap map = currentMap;
                    new FileDeleteTask(new FileDeleteTask.FileDeleteListener() {
                        @Override
                        public void onFileDeleted(boolean aDeleted) {
                            if (aDeleted) {
                                map.setItemDownloaded(aFromUri, false);
                                map.setItemState(aFromUri, CacheItem.ItemState.READY);
                                broadcastDeleted(aFromUri, path);
                            } else {
                                String fileNotDeletedMessage = getString(R.string.unable_to_delete_file, path);
                                broadcastErrorMessage(aFromUri, fileNotDeletedMessage);
                            }
                        }
                    }).execute(path);
                } else {
                    // The file is already gone, so the item resets at once and no DELETED
                    // broadcast is sent.
                    currentMap.setItemDownloaded(aFromUri, false);
                    currentMap.setItemState(aFromUri, CacheItem.ItemState.READY);
                }
            }
            return true;
        }
        return false;
    }

    static int defaultCacheSize() {
        // Size argument given to every AudioCacheMap this service creates.
        return 1024;
    }

    private void startDownloadForeground(Notification aNotification) {
        // Every call uses the same notification id, so repeated calls update one notification
        // rather than stacking them.
        activeTaskCount++;
        startForeground(R.id.audio_download_notification, aNotification);
    }

    private void endDownloadForeground() {
        // For example, two downloads raise the count to 2. The first end leaves 1 and stays in the
        // foreground; the second reaches 0, saves if changed and removes the notification. Extra
        // calls clamp at zero.
        activeTaskCount--;
        if (activeTaskCount <= 0) {
            activeTaskCount = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    final void loadCache(String aFilename) {
        // A name already loading is skipped. loadingName is set before the loader starts, so its
        // result can be matched.
        if (aFilename != null && aFilename.length() > 0 && !aFilename.equals(loadingName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev706301.app838127.extra.FILENAME", aFilename);
            loadingName = aFilename;
            startService(intent);
            if (aFilename.equals(pendingCacheName)) pendingCacheName = "";
        }
    }

    private void saveCache(String aFilename) {
        startSaver(aFilename, currentMap);
    }

    private void startSaver(String aFilename, AudioCacheMap aMap) {
        // A name already being saved is skipped until its result arrives. The map is registered
        // under the name before the saver is started as a foreground service.
        if (aFilename != null && aFilename.length() > 0 && aMap != null) {
            if (!aFilename.equals(savingName)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                putCacheMap(aFilename, aMap);
                intent.putExtra("com.mivorio.dev706301.app838127.extra.FILENAME", aFilename);
                savingName = aFilename;
                android.support.v4.content.ContextCompat.startForegroundService(this, intent);
            }
        }
    }

    private void addPendingDownload(String aFromPath) {
        // Created on first use, because every removal path sets the set back to null once it
        // empties.
        if (pendingDownloads == null) pendingDownloads = new android.support.v4.util.ArraySet<String>();
        pendingDownloads.add(aFromPath);
    }

    final boolean isPendingDownload(String aFromPath) {
        return pendingDownloads != null && aFromPath != null && pendingDownloads.contains(aFromPath);
    }

    private NotificationCompat.Builder getNotificationBuilder() {
        // One builder is kept and reused, so values set by callers, such as setProgress from a
        // PROGRESS broadcast, stay on it for later builds.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder<>(this);
    }
}
