/*
 * Tests AudioCacheService against a real HTTP server on the loopback address, with its
 * FileDownloader, AudioCacheLoader, AudioCacheSaver and AudioCacheUpdater intents run by hand on
 * the test thread. setUp clears the LocalBroadcastManager singleton, fills the 3 MiB track, starts
 * the server and a fresh service. tearDown destroys the service, releases any held slow response,
 * stops the server and clears both cache maps. runStartedServices drains started intents through
 * runCacheWorker and idles the main looper after each one, while waitFor polls where work ends on
 * another thread. The two latches let the cancel tests catch /slow.mp3 partway through its
 * transfer.
 */
package com.mivorio.dev706301.app838127;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The cache service's jobs, with its downloader, loader and saver run as Android would start them. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * The shared cache file and one player's own cache file; the merge and other-cache tests move
     * entries between them.
     */
    private static final String CACHE = "audio_cache.dat";
    private static final String PLAYER_CACHE = "Audio370720_cache.dat";
    /**
     * 3 MiB is more than the 2 MiB chunk, so a full download gives exactly two progress reports:
     * one just past 2 MiB and one at 3 MiB.
     */
    private static final int SIZE = 3 * 1024 * 1024;

    /**
     * Filled with the repeating byte pattern (byte) i, so a lost or misplaced chunk changes the
     * bytes compared after download.
     */
    private final byte[] track = new byte[SIZE];
    /**
     * slowStarted opens once /slow.mp3 has sent its first KiB; slowRelease holds back the rest
     * until a test or tearDown counts it down.
     */
    private final CountDownLatch slowStarted = new CountDownLatch(1);
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private Application app;
    private HttpServer server;
    private String base;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new process's LocalBroadcastManager: its singleton would keep earlier tests' receivers
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < SIZE; i++) track[i] = (byte) i;
        server = serveTracks(track, slowStarted, slowRelease);
        // Port 0 in serveTracks lets the system pick a free port; the base URL reads back the one
        // chosen.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        startCacheService();
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager is one for all test classes: the service's receivers go with it
        controller.destroy();
        // Releasing the latch ends a /slow.mp3 handler that is still waiting, so its thread isn't
        // left blocked for up to ten seconds.
        slowRelease.countDown();
        server.stop(0);
        // Clearing the static maps means a later test or class reads these caches afresh, not from
        // memory.
        AudioCacheService.putCacheMap(CACHE, null);
        AudioCacheService.putCacheMap(PLAYER_CACHE, null);
    }

    @Test
    public void downloadShowsProgressAndEndsDownloaded() throws Exception {
        String url = base + "/track.mp3";
        final List<int[]> progress = new ArrayList<>();
        // With CATEGORY_DEFAULT in the filter, progress broadcasts match whether they are sent
        // with that category or with none.
        IntentFilter progressFilter = new IntentFilter(FileDownloader.BROADCAST_PROGRESS);
        progressFilter.addCategory(Intent.CATEGORY_DEFAULT);
        BroadcastReceiver progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // runs after the service's own receiver has updated the notification
                Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getNotification(R.id.audio_download_notification);
                // Each report records the notification's progress and maximum as the service's
                // receiver left them.
                progress.add(new int[] {n.extras.getInt(Notification.EXTRA_PROGRESS), n.extras.getInt(Notification.EXTRA_PROGRESS_MAX)});
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(progressReceiver, progressFilter);

        // The request only queues the item; runStartedServices then runs the downloader intent to
        // completion on this thread.
        assertTrue(service.startDownload(url, false, false, null));
        assertEquals(CacheItem.ItemState.QUEUED, service.getItem(url).state);
        runStartedServices();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(progressReceiver);

        assertEquals(CacheItem.ItemState.DOWNLOADED, service.getItem(url).state);
        assertTrue(service.getItem(url).downloaded);
        assertArrayEquals(track, Files.readAllBytes(new File(service.getItemFilePath(url)).toPath()));
        // The item's stored fileName maps back through getCacheFilePath to the same path as the
        // URL.
        assertEquals(service.getItemFilePath(url), service.getCacheFilePath(service.getItem(url).fileName));
        assertEquals(2, progress.size());
        // the first report comes with the read (at most 16 KiB) that passes the 2 MiB chunk
        assertTrue(progress.get(0)[0] >= 2 * 1024 * 1024 && progress.get(0)[0] < 2 * 1024 * 1024 + 16 * 1024);
        assertEquals(SIZE, progress.get(0)[1]);
        // The final report is the whole file, 3145728 bytes.
        assertEquals(SIZE, progress.get(1)[0]);

        // a second request finds the file and leaves the foreground again
        assertTrue(service.startDownload(url, false, false, null));
        assertTrue(shadowOf(service).isForegroundStopped());
        // naming the cache keeps what the unnamed one holds
        service.setCurrentCache(CACHE);
        assertTrue(service.getItem(url).downloaded);
    }

    /** Starts the slow track's download on the downloader's own worker thread, which queues a cancel after it. */
    private FileDownloader startSlowDownload(final String url) throws Exception {
        service.startDownload(url, false, false, null);
        // The downloader gets the queued intent through onStartCommand rather than onHandleIntent,
        // so it runs on the IntentService's own worker thread, and later starts queue behind it.
        Intent request = shadowOf(app).getNextStartedService();
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class, request).create().get();
        downloader.onStartCommand(request, 0, 1);
        // Waits up to ten seconds for the server to send its first KiB; the DOWNLOADING state is
        // then awaited by idling the main looper.
        assertTrue(slowStarted.await(10, TimeUnit.SECONDS));
        waitFor(() -> service.getItem(url).state == CacheItem.ItemState.DOWNLOADING);
        return downloader;
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        final String url = base + "/slow.mp3";
        FileDownloader downloader = startSlowDownload(url);

        // cancelDownload starts a cancel intent, which goes to the same downloader with start id 2
        // while the slow read is still blocked.
        service.cancelDownload(url);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        idle();
        // The item is already CANCELLED before the server sends the rest.
        assertEquals(CacheItem.ItemState.CANCELLED, service.getItem(url).state);

        slowRelease.countDown();
        // After release, the downloader's private looper (its IntentService worker) runs out its
        // queue; the item must stay CANCELLED, with neither the file nor its temp file left
        // behind.
        shadowOf(ReflectionHelpers.<Looper>getField(downloader, "mServiceLooper")).idle();
        idle();
        assertEquals(CacheItem.ItemState.CANCELLED, service.getItem(url).state);
        assertFalse(service.getItem(url).downloaded);
        assertFalse(new File(service.getItemFilePath(url)).exists());
        assertFalse(new File(service.getItemTempPath(url)).exists());
    }

    @Test
    public void cancelLeavesTheDownloadsQueuedBehindItToRun() throws Exception {
        final String slow = base + "/slow.mp3";
        final String next = base + "/track.mp3";
        FileDownloader downloader = startSlowDownload(slow);
        // Start ids 2 and 3 follow the running download: the second URL is queued first, then the
        // cancel for the slow one.
        service.startDownload(next, false, false, null);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        service.cancelDownload(slow);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        // Android destroys a service that stopped itself, and with it the downloader's queue
        if (shadowOf(downloader).isStoppedBySelf()) downloader.onDestroy();

        slowRelease.countDown();
        // The queued download has to finish on its own, whether or not the downloader was
        // destroyed, so this polls for up to about five seconds.
        waitFor(() -> service.getItem(next).state == CacheItem.ItemState.DOWNLOADED);
        assertEquals(CacheItem.ItemState.CANCELLED, service.getItem(slow).state);
    }

    @Test
    public void aCancelWithNoExtrasStopsWhateverRuns() throws Exception {
        final String url = base + "/slow.mp3";
        // A bare ACTION_CANCEL names no URL and still has to cancel the download in progress.
        startSlowDownload(url).onStartCommand(new Intent(FileDownloader.ACTION_CANCEL), 0, 2);
        idle();
        assertEquals(CacheItem.ItemState.CANCELLED, service.getItem(url).state);
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        final String url = base + "/track.mp3";
        service.startDownload(url, false, false, null);
        runStartedServices();
        final File file = new File(service.getItemFilePath(url));
        assertTrue(file.exists());

        // deleteCache answers at once, but the flag and the file go later, so waitFor polls; the
        // entry stays, back in READY.
        assertTrue(service.deleteCache(url));
        waitFor(() -> !service.getItem(url).downloaded);
        assertFalse(file.exists());
        assertEquals(CacheItem.ItemState.READY, service.getItem(url).state);
    }

    @Test
    public void cacheIsSavedAndLoadedAgain() throws Exception {
        String url = base + "/track.mp3";
        // Naming the cache and running its loader before the download means the download is
        // recorded under CACHE.
        service.setCurrentCache(CACHE);
        runStartedServices();
        service.startDownload(url, false, false, null);
        runStartedServices();
        assertTrue(app.getFileStreamPath(CACHE).exists());

        controller.destroy();
        // Runs whatever the destroyed service started before the in-memory map is dropped.
        runStartedServices();
        AudioCacheService.putCacheMap(CACHE, null);
        startCacheService();
        // With the static map cleared, the new service knows nothing of the URL until
        // setCurrentCache loads the file.
        assertFalse(service.isCached(url));
        service.setCurrentCache(CACHE);
        runStartedServices();

        assertTrue(service.isReady(url));
        assertTrue(service.getItem(url).downloaded);
        assertEquals(CacheItem.ItemState.DOWNLOADED, service.getItem(url).state);
        assertTrue(new File(service.getItemFilePath(url)).exists());
    }

    @Test
    public void playerCacheFileIsMergedIntoTheSharedCache() throws Exception {
        String url = base + "/track.mp3";
        service.setCurrentCache(PLAYER_CACHE);
        runStartedServices();
        service.startDownload(url, false, false, null);
        runStartedServices();
        controller.destroy();
        runStartedServices();
        AudioCacheService.putCacheMap(PLAYER_CACHE, null);

        // as a player does once bound
        startCacheService();
        service.setCurrentCache(CACHE);
        // loadAndMerge brings the player's file into the shared cache; the player's file must then
        // be deleted, checked by polling.
        service.loadAndMerge(PLAYER_CACHE);
        runStartedServices();
        assertTrue(service.getItem(url).downloaded);
        waitFor(() -> !app.getFileStreamPath(PLAYER_CACHE).exists());
    }

    @Test
    public void downloadForAnotherCacheIsRecordedInItsFile() throws Exception {
        String url = base + "/track.mp3";
        service.setCurrentCache(PLAYER_CACHE);
        runStartedServices();
        service.startDownload(url, false, false, null);
        // The request is taken out while PLAYER_CACHE is current and only run after switching to
        // CACHE, so the download ends under a different current cache.
        Intent request = shadowOf(app).getNextStartedService();
        service.setCurrentCache(CACHE);
        Robolectric.buildService(FileDownloader.class, request).create().get().onHandleIntent(request);
        idle();
        runStartedServices();

        // The shared cache doesn't list the URL; clearing the static map makes load read
        // PLAYER_CACHE from disk, where the download must be recorded.
        assertFalse(service.isCached(url));
        AudioCacheService.putCacheMap(PLAYER_CACHE, null);
        CacheItem item = AudioCacheLoader.load(app, PLAYER_CACHE).getItem(url);
        assertTrue(item.downloaded);
        assertEquals(CacheItem.ItemState.DOWNLOADED, item.state);
    }

    @Test
    public void serverErrorOrHtmlEndsInErrorState() throws Exception {
        // /broken.mp3 answers 500 and /page.mp3 answers 200 with an HTML body; both must end in
        // ERROR with no file kept.
        for (String path : new String[] {"/broken.mp3", "/page.mp3"}) {
            String url = base + path;
            service.startDownload(url, false, false, null);
            runStartedServices();
            assertEquals(path, CacheItem.ItemState.ERROR, service.getItem(url).state);
            assertFalse(path, service.getItem(url).downloaded);
            assertFalse(path, new File(service.getItemFilePath(url)).exists());
        }
    }

    /**
     * A server on the loopback address: /track.mp3 and /slow.mp3 (which waits for slowRelease after
     * its first KiB) serve the track, /broken.mp3 fails with 500 and /page.mp3 is an HTML page.
     */
    static HttpServer serveTracks(final byte[] track, final CountDownLatch slowStarted, final CountDownLatch slowRelease)
            throws IOException {
        // Port 0 asks the system for any free port; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // Setting the length fixes the body size, so the client learns the 3 MiB total for its
            // progress maximum.
            exchange.sendResponseHeaders(200, track.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(track);
            }
        });
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, track.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Only the first KiB goes out and is flushed before the handler signals and waits
                // up to ten seconds for release.
                out.write(track, 0, 1024);
                out.flush();
                slowStarted.countDown();
                slowRelease.await(10, TimeUnit.SECONDS);
                out.write(track, 1024, track.length - 1024);
            } catch (Exception e) {
                // the client hung up
            }
        });
        server.createContext("/broken.mp3", exchange -> {
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.createContext("/page.mp3", exchange -> {
            // A real 200 response whose Content-Type is text/html rather than audio.
            byte[] page = "<html>Not found</html>".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        return server;
    }

    private void startCacheService() {
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    /** Runs each service the cache service started, on this thread, as its worker thread would. */
    private void runStartedServices() {
        Intent next;
        // Loops until no started intent is left, because a worker can start further services that
        // need draining too.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            runCacheWorker(next);
            idle();
        }
    }

    /** Runs the intent on this thread if it is for one of the cache's IntentServices; false if not. */
    static boolean runCacheWorker(Intent next) {
        String name = next.getComponent().getClassName();
        if (name.equals(FileDownloader.class.getName())) {
            // Each worker is built fresh for its intent and runs onHandleIntent right here,
            // synchronously, as its worker thread would.
            Robolectric.buildService(FileDownloader.class, next).create().get().onHandleIntent(next);
        } else if (name.equals(AudioCacheLoader.class.getName())) {
            Robolectric.buildService(AudioCacheLoader.class, next).create().get().onHandleIntent(next);
        } else if (name.equals(AudioCacheSaver.class.getName())) {
            Robolectric.buildService(AudioCacheSaver.class, next).create().get().onHandleIntent(next);
        } else if (name.equals(AudioCacheUpdater.class.getName())) {
            Robolectric.buildService(AudioCacheUpdater.class, next).create().get().onHandleIntent(next);
        } else {
            // Intents for services outside the cache are left for the caller to handle.
            return false;
        }
        return true;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 tries 10 ms apart, about five seconds, idling the main looper each time; the
        // final assertion fails if the condition is still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
