/*
 * Tests the players' offline cache end to end. A local HTTP server serves the tracks, each player
 * is opened from its tile, and its first playlist rows are pointed at that server. The track
 * context menu's groups then download, cancel and delete. run() dispatches each queued start
 * intent by class to the cache workers, the two playlist managers, the AudioService or the
 * AudioCacheService, and idles the main looper after each one. Tear-down destroys every opened
 * screen and the cache service, releases and stops the server, and puts null for the default cache
 * map.
 */
package com.mivorio.dev706301.app838127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The offline cache through the players, each opened from its dashboard tile: the track menu downloads, cancels
 * and deletes, the list shows the cache states, the downloaded track plays from its file. Its
 * first tracks are made remote files served here; the services run on this thread.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerCacheTest {

    /**
     * Each track the server sends is SIZE zero bytes, 64 KiB. The download test expects this as
     * its progress maximum.
     */
    private static final int SIZE = 64 * 1024;

    /** The player a test opens; the jobs are spread over the three players. */
    private Class<? extends Activity> player;
    /**
     * Handed to the server helper. The cancel test awaits it to know the slow response has begun.
     */
    private final CountDownLatch slowStarted = new CountDownLatch(1);
    /**
     * Counted down by the cancel test or at tear-down, letting a held slow response finish so the
     * server can stop.
     */
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private Application app;
    private HttpServer server;
    private String base;
    /**
     * Built anew in each setUp. Binds with the START action receive its binder, and run() passes
     * it its start intents.
     */
    private AudioService audio;
    private ServiceController<AudioCacheService> cacheController;
    private AudioCacheService cache;
    /**
     * Every screen opened in a test, so tear-down can destroy each one. restart removes the screen
     * it ends.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Set only by the download test, and unregistered at tear-down when set.
     */
    private BroadcastReceiver progressReceiver;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new process's LocalBroadcastManager: its singleton would keep earlier tests' receivers
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // External storage reads as mounted, so the cache has storage to write its files to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = AudioCacheServiceTest.serveTracks(new byte[SIZE], slowStarted, slowRelease);
        // The server listens on an ephemeral loopback port. Each track URL is this base plus a
        // path.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        audio = Robolectric.buildService(AudioService.class).create().get();
        // The bind only matches an intent with this START action aimed at AudioService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.mivorio.dev706301.app838127.audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), audio.onBind(new Intent()));
        startCacheService();
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager is one for all tests: every receiver registered here goes
        for (ActivityController<? extends Activity> screen : screens) {
            // Pause, stop and destroy in lifecycle order, so each screen unbinds and drops its
            // receivers.
            screen.pause().stop().destroy();
        }
        cacheController.destroy();
        if (progressReceiver != null) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(progressReceiver);
        }
        // Frees any slow response still held before the server stops with no delay.
        slowRelease.countDown();
        server.stop(0);
        // Puts null for the default map name, so the next test's cache service does not find this
        // test's map.
        AudioCacheService.putCacheMap("audio_cache.dat", null);
    }

    @Test
    public void downloadShowsProgressThenPlaysTheFile() throws Exception {
        player = Audio370712.class;
        Activity activity = openPlayer("/track.mp3").get();
        // The shadow player needs media info for the local file the cache will write, so that it
        // can prepare the downloaded track.
        String file = cache.getItemFilePath(base + "/track.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<Integer> progressMax = new ArrayList<>();
        IntentFilter filter = new IntentFilter(FileDownloader.BROADCAST_PROGRESS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // At each progress broadcast, records the maximum of the download notification's progress
        // bar.
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getNotification(R.id.audio_download_notification);
                progressMax.add(n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(progressReceiver, filter);

        // Group 11 downloads and then plays the track, as the autoplay extra and the later checks
        // on the player's source show.
        choose(activity, 0, 11);
        assertEquals(activity.getString(R.string.cache_state_queued), status(activity, 0));
        // API 31+ refuses a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE
        PendingIntent autoplay = shadowOf(app).peekNextStartedService()
                .getParcelableExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY_INTENT");
        assertTrue(shadowOf(autoplay).isImmutable());
        // peekNextStartedService left the start queued, so it is delivered here along with the
        // rest.
        runStartedServices();

        // Exactly one progress broadcast arrives, and its maximum is the full SIZE.
        assertEquals(Arrays.asList(SIZE), progressMax);
        assertEquals(activity.getString(R.string.cache_state_downloaded), status(activity, 0));
        assertTrue(audio.isPlaying());
        // Reads the service's private MediaPlayer, whose source must be the cached file rather
        // than the URL.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(audio, "player");
        assertEquals(DataSource.toDataSource(file), shadowOf(mediaPlayer).getDataSource());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        player = Audio370717.class;
        final Activity activity = openPlayer("/slow.mp3").get();
        // Group 12 starts a download without playing it.
        choose(activity, 0, 12);
        Intent request = shadowOf(app).getNextStartedService();
        // The downloader is built from the request and driven by hand here instead of through
        // run().
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class, request).create().get();
        // on the downloader's own worker thread, which queues the cancel behind it
        downloader.onStartCommand(request, 0, 1);
        // Waits up to ten seconds for the server to report that the slow response has begun.
        assertTrue(slowStarted.await(10, TimeUnit.SECONDS));
        // Then polls until the row shows downloading, a state the worker reports from its own
        // thread.
        AudioCacheServiceTest.waitFor(() -> activity.getString(R.string.cache_state_downloading).equals(status(activity, 0)));

        // Group 13 cancels. Its start reaches the same downloader as start id 2 and queues behind
        // the running download.
        choose(activity, 0, 13);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Releasing the slow response ends the first job. Idling the downloader's own service
        // looper then runs the queued cancel, and the main looper settles the screen.
        slowRelease.countDown();
        shadowOf(ReflectionHelpers.<Looper>getField(downloader, "mServiceLooper")).idle();
        idle();

        // The row then shows no state, no file is left behind, and the menu offers download again.
        assertEquals("", status(activity, 0));
        assertFalse(new File(cache.getItemFilePath(base + "/slow.mp3")).exists());
        assertNotNull(menuItem(activity, 0, 12));
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        player = Audio370720.class;
        final Activity activity = openPlayer("/track.mp3").get();
        // Group 12 downloads the track; running the started services completes the download on
        // this thread.
        choose(activity, 0, 12);
        runStartedServices();
        final File file = new File(cache.getItemFilePath(base + "/track.mp3"));
        assertTrue(file.exists());

        // Group 19 deletes. The file and the row status are polled until both clear.
        choose(activity, 0, 19);
        AudioCacheServiceTest.waitFor(() -> !file.exists() && status(activity, 0).isEmpty());
        assertFalse(cache.getItem(base + "/track.mp3").downloaded);
        // After the delete, the menu offers download (group 12) and no longer offers delete (group
        // 19).
        assertNull(menuItem(activity, 0, 19));
        assertNotNull(menuItem(activity, 0, 12));
    }

    @Test
    public void cacheIsKnownAfterTheScreenRestarts() throws Exception {
        player = Audio370712.class;
        ActivityController<? extends Activity> first = openPlayer("/track.mp3");
        choose(first.get(), 0, 12);
        runStartedServices();

        // restart drops the cache service's map in memory, so the downloaded state must come from
        // what the cache stored.
        Activity activity = restart(first, "/track.mp3");
        assertEquals(activity.getString(R.string.cache_state_downloaded), status(activity, 0));
        assertNotNull(menuItem(activity, 0, 19));
    }

    @Test
    public void playersOwnCacheFileIsMergedWhenItOpens() throws Exception {
        player = Audio370717.class;
        String url = base + "/track.mp3";
        // A player's own cache file is named after its simple class name followed by "_cache.dat".
        String name = player.getSimpleName() + "_cache.dat";
        // A map that marks the URL downloaded. Its key path decides where the track file must lie.
        AudioCacheMap own = new AudioCacheMap(10, null);
        own.setItemDownloaded(url, true);
        own.setItemState(url, CacheItem.ItemState.DOWNLOADED);
        AudioCacheSaver.save(app, name, own);
        File track = new File(own.getKeyFilePath(url));
        track.getParentFile().mkdirs();
        // A SIZE-byte file at that path, so the cached entry has its file present.
        Files.write(track.toPath(), new byte[SIZE]);

        Activity activity = openPlayer("/track.mp3").get();
        assertEquals(activity.getString(R.string.cache_state_downloaded), status(activity, 0));
        // Merged: the row reads downloaded, and the player's own cache file is removed afterwards.
        AudioCacheServiceTest.waitFor(() -> !app.getFileStreamPath(name).exists());
    }

    @Test
    public void aLostFileIsNoLongerShownDownloaded() throws Exception {
        player = Audio370720.class;
        ActivityController<? extends Activity> first = openPlayer("/track.mp3");
        choose(first.get(), 0, 12);
        runStartedServices();
        // The track file is removed without the cache being told.
        assertTrue(new File(cache.getItemFilePath(base + "/track.mp3")).delete());

        final Activity activity = restart(first, "/track.mp3");
        // the screen's cache sync finds the file gone
        AudioCacheServiceTest.waitFor(() -> status(activity, 0).isEmpty());
        assertFalse(cache.getItem(base + "/track.mp3").downloaded);
        assertNotNull(menuItem(activity, 0, 12));
    }

    @Test
    public void downloadAndPlayWhileAnotherPlayersListPlays() throws Exception {
        // Media info for both remote sources this test plays, as AudioPlayersTest registers them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://stream.mivorio.example/live"),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media.mivorio.example/audio/chimes/evening_chime.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        player = Audio370720.class;
        // Row 0 of Audio370720 is the live radio, which starts playing.
        row(openPlayer().get(), 0).itemView.performClick();
        runStartedServices();
        assertEquals("Live radio", audio.getNowPlayingText());

        // Audio370717's web track, served here; its saved list is not found, so its manager expands it.
        player = Audio370717.class;
        Activity activity = openPlayer().get();
        ((Playlist) ReflectionHelpers.getField(activity, "playlist")).getItem(2).uri = base + "/track.mp3";
        // Group 11 downloads and plays it. The service then plays "Evening chime" from a playlist
        // that now belongs to Audio370717.
        choose(activity, 2, 11);
        runStartedServices();
        assertEquals("Evening chime", audio.getNowPlayingText());
        assertEquals(Audio370717.class.getName(), audio.getPlaylist().className);
    }

    @Test
    public void serverErrorOrHtmlEndsInErrorState() throws Exception {
        player = Audio370712.class;
        // Rows 0 and 1 point at two server paths whose downloads must both end in the error state.
        Activity activity = openPlayer("/broken.mp3", "/page.mp3").get();
        choose(activity, 0, 12);
        choose(activity, 1, 12);
        runStartedServices();
        assertEquals(activity.getString(R.string.cache_state_error), status(activity, 0));
        assertEquals(activity.getString(R.string.cache_state_error), status(activity, 1));
    }

    /** Opens the player from its tile; its first tracks become the remote files at these paths. */
    private ActivityController<? extends Activity> openPlayer(String... paths) throws Exception {
        Activity dashboard = StartApp.start();
        Intent intent = DashboardTest.clickTile(dashboard, DashboardTest.tileOf(dashboard, player));
        // The activity is built from the tile's intent and recorded for tear-down.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(player, intent).setup();
        screens.add(controller);
        // a list that holds a feed comes from the playlist manager; the other services wait for it
        List<Intent> held = new ArrayList<>();
        Intent next;
        // Starts queued during creation are split. Playlist managers run at once so the playlist
        // exists; other starts wait until the rows carry their URLs.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().endsWith("_PlaylistManager")) {
                run(next);
            } else {
                held.add(next);
            }
        }
        Playlist playlist = ReflectionHelpers.getField(controller.get(), "playlist");
        // Row i gets base plus paths[i] and the URL track type. With no paths, the list stays as
        // loaded.
        for (int i = 0; i < paths.length; i++) {
            playlist.getItem(i).uri = base + paths[i];
            playlist.getItem(i).trackType = AudioItem.TrackType.URL;
        }
        for (Intent waiting : held) {
            run(waiting);
        }
        // Delivers whatever the held services started in turn.
        runStartedServices();
        return controller;
    }

    /** Ends the screen and the cache service as when the process ends, and opens the screen again. */
    private Activity restart(ActivityController<? extends Activity> screen, String... paths) throws Exception {
        screen.pause().stop().destroy();
        screens.remove(screen);
        // The cache service is destroyed and its map dropped before a new one starts, as after a
        // process ends.
        cacheController.destroy();
        runStartedServices();
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        startCacheService();
        return openPlayer(paths).get();
    }

    private void startCacheService() {
        cacheController = hostCacheService(app);
        cache = cacheController.get();
    }

    /** The cache service Android would create for the players' bind (they bind the AudioService too). */
    static ServiceController<AudioCacheService> hostCacheService(Application app) {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), controller.get().onBind(new Intent()));
        return controller;
    }

    /** Runs each service started so far as Android would, the IntentServices on this thread. */
    private void runStartedServices() {
        idle();
        Intent next;
        // Loops until no start is queued, including starts made while earlier ones were delivered.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            run(next);
        }
    }

    private void run(Intent next) {
        String name = next.getComponent().getClassName();
        // When runCacheWorker returns true it has handled the intent, and no other branch runs.
        if (AudioCacheServiceTest.runCacheWorker(next)) {
            // one of the cache's IntentServices
        } else if (name.equals(Audio370720_PlaylistManager.class.getName())) {
            // A manager is built for each intent and its work runs synchronously on this thread.
            Robolectric.buildService(Audio370720_PlaylistManager.class, next).create().get().onHandleIntent(next);
        } else if (name.equals(Audio370717_PlaylistManager.class.getName())) {
            Robolectric.buildService(Audio370717_PlaylistManager.class, next).create().get().onHandleIntent(next);
        } else if (name.equals(AudioService.class.getName())) {
            // Flags 0 and start id 1 are passed to the shared AudioService.
            audio.onStartCommand(next, 0, 1);
        } else if (name.equals(AudioCacheService.class.getName()) && next.getAction() != null) {
            // (a bind is listed too, without an action)
            cache.onStartCommand(next, 0, 1);
        }
        // Idling after each delivery lets main-thread work posted by that service run before the
        // next start.
        idle();
    }

    private static RecyclerView.ViewHolder row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Laying out at 480x800 binds holders for the rows in view.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The cache state the list shows for the track; "" when none shows. */
    private static String status(Activity activity, int position) {
        TextView status = row(activity, position).itemView.findViewById(R.id.track_row_status);
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
    }

    /** The item of the track's context menu (long press) in this group, or null. */
    private static MenuItem menuItem(Activity activity, int position, int group) {
        // A fresh builder is filled by the row's own context menu creation. The first item whose
        // group id matches is returned.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row(activity, position).itemView.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private static void choose(Activity activity, int position, int group) {
        MenuItem item = menuItem(activity, position, group);
        assertNotNull("menu group " + group, item);
        // onContextItemSelected must report the item as handled.
        assertTrue(activity.onContextItemSelected(item));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
