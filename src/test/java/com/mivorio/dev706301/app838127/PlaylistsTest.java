/*
 * Drives the player screen, its AudioService and its playlist manager by hand, so each test can
 * check the manager's actions, the saved file and the screen's rows after every step. The screen's
 * start requests are read from the shadow application; handleNext then runs each manager intent
 * synchronously on a new manager and idles the main looper so the screen gets the results.
 * manager(feed) can point the feed entry at another file or at a local HttpServer that serveFeed
 * starts, which stopServer closes after each test. The saved list in the files directory and
 * readStatus carry the result from one step or screen to the next.
 */
package com.mivorio.dev706301.app838127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Loading, expanding and saving playlists: Audio370720's list holds a bundled podcast feed, which
 * its PlaylistManager expands into the feed's episodes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * handleNext strips this prefix, so actions read as "action.LOAD" and error statuses match
     * without it.
     */
    private static final String PREFIX = Audio370720_PlaylistManager.getActionPrefix();
    /**
     * The saved copy in the app's files directory; its presence or absence shows whether the
     * manager saved the list.
     */
    private static final String FILE = "Audio370720_playlist.json";
    /**
     * The two fixed entries, then the bundled feed's two episodes, in row order.
     */
    private static final List<String> EXPANDED =
            Arrays.asList("Live radio", "Station jingle", "Episode 1: One note", "Episode 2: Two notes");

    private Application app;
    private AudioService audio;
    private HttpServer server;
    /**
     * The STATUS extra of each error broadcast, in arrival order; the cancel test expects two
     * entries.
     */
    private final List<String> errors = new ArrayList<>();

    /**
     * Host configuration: a new process's LocalBroadcastManager (its singleton would keep earlier
     * tests' screens), the AudioService that Android would bind for the player, and a listener for
     * the manager's errors.
     */
    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // Must run before getInstance below, so that the receiver and the manager's broadcasts
        // both use the new instance.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The same instance serves the player's binding and nextManagerIntent's forwarded
        // commands, so getNowPlayingText and getPlaylist in the tests see the player's state.
        audio = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(new Intent()));
        PlayerCacheTest.hostCacheService(app);
        IntentFilter filter = new IntentFilter(PREFIX + "broadcast.ERROR");
        // An IntentFilter matches only when every category of the intent is in it, so this admits
        // error broadcasts that carry the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The key is spelled out in full rather than built from PREFIX.
                errors.add(intent.getStringExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.STATUS"));
            }
        }, filter);
    }

    @After
    public void stopServer() {
        // Only serveFeed sets server, so tests without a feed server skip the stop.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Opens the player from its dashboard tile. */
    private ActivityController<Audio370720> open() throws Exception {
        Activity dashboard = StartApp.start();
        Intent intent = DashboardTest.clickTile(dashboard, DashboardTest.tileOf(dashboard, Audio370720.class));
        // setup runs the screen through create, start and resume, which leaves its LOAD request in
        // the started-services queue for handleNext.
        return Robolectric.buildActivity(Audio370720.class, intent).setup();
    }

    /**
     * The player's manager as Android creates it; with feed, the feed entry of the player's files
     * (its third) names feed instead of the bundled one.
     */
    private static Audio370720_PlaylistManager manager(final String feed) {
        // With a null feed the subclass behaves like the shipped manager; only getResources
        // differs.
        return new Audio370720_PlaylistManager() {
            @Override
            public Resources getResources() {
                final Resources shipped = super.getResources();
                return feed == null ? shipped
                        : new Resources(shipped.getAssets(), shipped.getDisplayMetrics(), shipped.getConfiguration()) {
                            @Override
                            public String[] getStringArray(int id) {
                                String[] items = shipped.getStringArray(id);
                                if (id == R.array.Audio370720_track_files) {
                                    // Index 2 is the third entry; changing it makes the manager
                                    // expand this feed. For example, "station_jingle.wav" makes
                                    // the expansion fail, and a served address makes it fetch over
                                    // HTTP.
                                    items[2] = feed;
                                }
                                return items;
                            }
                        };
            }
        };
    }

    /** The next intent started for the manager; the player's commands on the way go to the AudioService. */
    private Intent nextManagerIntent() {
        Intent next;
        // Drains the queue until a manager intent turns up or it is empty (null). AudioService
        // intents go to the shared instance with start id 1; intents for any other service are
        // dropped.
        while ((next = shadowOf(app).getNextStartedService()) != null
                && !Audio370720_PlaylistManager.class.getName().equals(next.getComponent().getClassName())) {
            if (AudioService.class.getName().equals(next.getComponent().getClassName())) {
                audio.onStartCommand(next, 0, 1);
            }
        }
        return next;
    }

    /** Hands the next intent started for the manager to a new manager, as Android would; returns its action. */
    private String handleNext(String feed) {
        // Idling first lets work posted by the screen or by earlier broadcasts start its requests
        // before the queue is read.
        ShadowLooper.idleMainLooper();
        Intent next = nextManagerIntent();
        if (next == null) {
            return null;
        }
        Audio370720_PlaylistManager manager = manager(feed);
        // create, then onHandleIntent on the test thread, then destroy: the lifecycle Android
        // gives each intent, but without a worker thread, so the test knows when the work has
        // finished.
        ServiceController<Audio370720_PlaylistManager> controller = ServiceController.of(manager, next).create();
        manager.onHandleIntent(next);
        controller.destroy();
        // LocalBroadcastManager delivers on the main looper, so the screen and the error receiver
        // see the manager's broadcasts only after this idle.
        ShadowLooper.idleMainLooper();
        // For example, PREFIX + "action.EXPAND" gives "action.EXPAND".
        return next.getAction().substring(PREFIX.length());
    }

    private List<String> handleAll(String feed) {
        List<String> actions = new ArrayList<>();
        // Each call reads the queue again, so intents that a handled intent starts (EXPAND after
        // LOAD, SAVE after LOADED) are handled in the same loop; it ends at the first null.
        for (String action; (action = handleNext(feed)) != null; ) {
            actions.add(action);
        }
        return actions;
    }

    private static MenuItem refreshItem(Activity screen) {
        // The refresh item's expanded action view is the progress indicator the tests check.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
    }

    private static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        List<String> titles = new ArrayList<>();
        AudioListAdapter adapter = (AudioListAdapter) list.getAdapter();
        // With no adapter set yet the loop stops at once and gives an empty list, which the
        // broken-feed test expects.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            titles.add(((AudioItem) adapter.getItem(i)).title);
        }
        return titles;
    }

    private PlaylistStatus status() {
        return Audio370720_PlaylistManager.readStatus(app);
    }

    /** First start: no saved copy, so the manager expands the feed and saves the list. */
    private ActivityController<Audio370720> openAndExpand() throws Exception {
        ActivityController<Audio370720> controller = open();
        // With no saved copy, LOAD reports NOT_FOUND, and the screen asks for EXPAND, which
        // handleAll runs through to the end.
        assertEquals("action.LOAD", handleNext(null));
        assertEquals(Arrays.asList("action.EXPAND"), handleAll(null));
        return controller;
    }

    @Test
    public void firstStartShowsTheRefreshProgressThenTheFeedsEpisodes() throws Exception {
        Audio370720 screen = open().get();
        assertEquals("action.LOAD", handleNext(null));
        assertEquals(PlaylistStatus.NOT_FOUND, status());
        assertTrue(refreshItem(screen).isActionViewExpanded());

        assertEquals(Arrays.asList("action.EXPAND"), handleAll(null));
        assertFalse(refreshItem(screen).isActionViewExpanded());
        assertEquals(EXPANDED, rows(screen));
        // The episodes are the assets the feed names beside it.
        Playlist playlist = Audio370720_PlaylistManager.getCurrentPlaylist();
        // Rows 2 and 3 are the feed's episodes; openFd throws when the asset is absent, so
        // reaching close shows that each file exists under the playlist's folder.
        for (int i = 2; i < 4; i++) {
            assertTrue(playlist.getItem(i).isAsset());
            app.getAssets().openFd(playlist.folder + "/" + playlist.getItem(i).uri).close();
        }
        assertEquals("Shows from the station", playlist.subtitle);
        assertEquals(PlaylistStatus.SAVED, status());
        assertTrue(new File(app.getFilesDir(), FILE).exists());
    }

    @Test
    public void nextStartLoadsTheSavedListWhileFreshAndExpandsAStaleOne() throws Exception {
        openAndExpand().pause().stop().destroy();
        // Drains what the closed screen left in the queue, so the second open starts from an empty
        // one.
        handleAll(null);

        ActivityController<Audio370720> second = open();
        // LOADED hands the list to the screen, which saves it back.
        assertEquals(Arrays.asList("action.LOAD", "action.SAVE"), handleAll(null));
        assertEquals(EXPANDED, rows(second.get()));
        assertFalse(refreshItem(second.get()).isActionViewExpanded());
        second.pause().stop().destroy();
        handleAll(null);

        File saved = new File(app.getFilesDir(), FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Two days back, 172,800,000 ms before now, so the next LOAD finds the saved copy too old
        // and reports STALE.
        json.put("timestamp", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        Files.write(saved.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        Audio370720 screen = open().get();
        assertEquals("action.LOAD", handleNext(null));
        assertEquals(PlaylistStatus.STALE, status());
        assertEquals(Arrays.asList("action.EXPAND"), handleAll(null));
        assertEquals(EXPANDED, rows(screen));
    }

    @Test
    public void refreshExpandsAgain() throws Exception {
        Audio370720 screen = openAndExpand().get();
        assertTrue(new File(app.getFilesDir(), FILE).delete());

        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertTrue(refreshItem(screen).isActionViewExpanded());
        assertEquals(Arrays.asList("action.EXPAND"), handleAll(null));
        assertFalse(refreshItem(screen).isActionViewExpanded());
        assertEquals(EXPANDED, rows(screen));
        assertTrue(new File(app.getFilesDir(), FILE).exists());
    }

    @Test
    public void aRefreshWhilePlayingKeepsThePlayingTrack() throws Exception {
        // Lets the shadow player prepare the live stream: a one-hour duration (3,600,000 ms) and
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://stream.mivorio.example/live"),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // release is already at zero, so the server answers at once; requested is never awaited
        // here.
        String base = serveFeed(new CountDownLatch(1), new CountDownLatch(0));
        Audio370720 screen = openAndExpand().get();
        RecyclerView list = screen.findViewById(R.id.recycler);
        list.measure(0, 0);
        // Without a measure and layout pass the RecyclerView has no view holders, and the lookup
        // below would give null.
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Forwards the play command that the row click started to AudioService.
        handleAll(null);
        assertEquals("Live radio", audio.getNowPlayingText());

        // The feed has other episodes now: the list changes, the live radio stays in row 0.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertEquals(Arrays.asList("action.EXPAND"), handleAll(base + "/shows/feed.xml"));
        // The refreshed list still keeps the live radio at index 0 as the current item.
        assertEquals(0, audio.getPlaylist().getCurrentIndex());
        // next moves from index 0 to 1, which shows that the service still holds a list it can
        // step through after the refresh.
        screen.findViewById(R.id.next).performClick();
        handleAll(null);
        assertEquals(1, audio.getPlaylist().getCurrentIndex());
    }

    @Test
    public void aBrokenFeedEndsInTheExpansionError() throws Exception {
        Audio370720 screen = open().get();
        // A sound is no feed.
        assertEquals(Arrays.asList("action.LOAD", "action.EXPAND"), handleAll("station_jingle.wav"));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
        assertEquals(Arrays.asList("ERROR_EXPANDING"), errors);
        assertFalse(refreshItem(screen).isActionViewExpanded());
        // The failed expansion leaves the screen with no rows and nothing saved.
        assertEquals(Arrays.asList(), rows(screen));
        assertFalse(new File(app.getFilesDir(), FILE).exists());
    }

    /** Serves a feed whose first episode is named relative to it and the second by a full address. */
    private String serveFeed(final CountDownLatch requested, final CountDownLatch release) throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port it actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/shows/feed.xml", exchange -> {
            // Tells the test that a fetch is in progress, then holds the answer until release
            // reaches zero or ten seconds pass.
            requested.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared, then answers anyway.
                Thread.currentThread().interrupt();
            }
            // The first enclosure is relative, the middle item has none, and the second enclosure
            // is a full address under base.
            byte[] body = ("<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>"
                    + "<title>Web shows</title><itunes:image href=\"" + base + "/art.png\"/>"
                    + "<item><title>Web one</title><enclosure url=\"one.mp3\"/></item>"
                    + "<item><title>No audio</title></item>"
                    + "<item><title>Web two</title><enclosure url=\"" + base + "/two.mp3\"/></item>"
                    + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
            // Declares the exact body length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return base;
    }

    @Test
    public void aFeedAtAWebAddressIsFetched() throws Exception {
        String base = serveFeed(new CountDownLatch(1), new CountDownLatch(0));
        Audio370720 screen = open().get();
        assertEquals(Arrays.asList("action.LOAD", "action.EXPAND"), handleAll(base + "/shows/feed.xml"));
        // The item without an enclosure gives no row, so two web episodes follow the two fixed
        // entries.
        assertEquals(Arrays.asList("Live radio", "Station jingle", "Web one", "Web two"), rows(screen));
        Playlist playlist = Audio370720_PlaylistManager.getCurrentPlaylist();
        // "one.mp3" resolved against base + "/shows/feed.xml" gives base + "/shows/one.mp3".
        assertEquals(base + "/shows/one.mp3", playlist.getUri(2));
        assertEquals(base + "/two.mp3", playlist.getUri(3));
        assertTrue(playlist.getItem(3).isDownloadable());
        assertEquals("Web shows", playlist.title);
        assertEquals(base + "/art.png", playlist.imageUrl);
    }

    @Test
    public void cancelStopsAnExpansionThatIsFetchingTheFeed() throws Exception {
        // requested tells the test that the worker has reached the server; release holds the
        // server's answer until after the cancel.
        CountDownLatch requested = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        String base = serveFeed(requested, release);
        open();
        assertEquals("action.LOAD", handleNext(null));
        // Takes the EXPAND intent without running it, so that it can run on a worker thread.
        final Intent expand = nextManagerIntent();
        final Audio370720_PlaylistManager manager = manager(base + "/shows/feed.xml");
        ServiceController<Audio370720_PlaylistManager> controller = ServiceController.of(manager, expand).create();
        // The worker blocks in the fetch while the test thread sends CANCEL through
        // onStartCommand, as Android would while the worker is busy.
        Thread worker = new Thread(() -> manager.onHandleIntent(expand));
        worker.start();
        try {
            assertTrue(requested.await(10, TimeUnit.SECONDS));
            // CANCEL goes through startCommand on this thread while the worker is still in
            // onHandleIntent.
            controller.withIntent(new Intent(PREFIX + "action.CANCEL", null, app, Audio370720_PlaylistManager.class))
                    .startCommand(0, 1);
            worker.join(10000);
        } finally {
            // In finally, so the server's handler thread is freed even when an assertion above
            // fails.
            release.countDown();
        }
        assertFalse(worker.isAlive());
        // the flag stays set, so an expansion queued behind the cancel reports the cancel once
        manager.onHandleIntent(expand);
        controller.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
        assertEquals(Arrays.asList("CANCELLED_EXPANDING", "CANCELLED_EXPANDING"), errors);
        // After the cancel the current playlist has no item at index 0.
        assertNull(Audio370720_PlaylistManager.getCurrentPlaylist().getItem(0));
    }
}
