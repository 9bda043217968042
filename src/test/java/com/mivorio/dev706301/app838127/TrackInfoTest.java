/*
 * Tests the track info dialog that each player screen opens from a row's long-press menu. Each
 * test opens a player by starting the dashboard and clicking its tile, runs the playlist service
 * the screen starts, and lays the screen out. It then sets where the info comes from:
 * Robolectric's metadata shadow for bundled and web files, or a local HTTP server that serves a
 * live stream's status page. The look-up finishes on a background thread, so results are awaited
 * by polling while the main looper is idled. setUpHost must run before any screen opens, and
 * stopServer releases and stops any server a test started.
 */
package com.mivorio.dev706301.app838127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The players' track info dialog, from each player's dashboard tile. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /**
     * Set only by serveStatusPage; it stays null in tests that use no status page, and stopServer
     * then does nothing.
     */
    private HttpServer server;
    /**
     * Counts hits on the status page so that tests can prove the page is asked exactly once, and
     * not again after a failure.
     */
    private final AtomicInteger statusPageRequests = new AtomicInteger();
    /** The status page server answers once this is open. */
    private CountDownLatch answer = new CountDownLatch(0);

    /**
     * Host configuration: assets reach the media retriever as file descriptors, told apart by
     * their offset in the package; the players bind the AudioService that Android would create.
     */
    @Before
    public void setUpHost() {
        // Each asset descriptor becomes a key built from its start offset, so two assets in the
        // same package file get different keys, and metadata added under a key is found when the
        // retriever opens that asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        Application app = RuntimeEnvironment.getApplication();
        // The binder comes from an AudioService instance created here, because Robolectric does
        // not create a bound service on its own.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(new Intent()));
        PlayerCacheTest.hostCacheService(app);
    }

    @After
    public void stopServer() {
        if (server != null) {
            // Counting down first frees any handler thread still blocked in await, so stop(0) does
            // not leave it waiting out its five seconds.
            answer.countDown();
            server.stop(0);
        }
    }

    /** A status page server on the loopback address answering with the given code and body. */
    private String serveStatusPage(int code, String body) throws Exception {
        // Port 0 lets the system pick a free port; the URL returned below carries whichever port
        // was chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /7.html answers, while the returned URL ends in /live; the counted requests show
        // that the app reached this path from the stream URL.
        server.createContext("/7.html", exchange -> {
            statusPageRequests.incrementAndGet();
            try {
                // The wait is capped at five seconds: if the latch is never opened, the reply goes
                // out anyway once the time runs out.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching the exception cleared, and then
                // still sends the reply.
                Thread.currentThread().interrupt();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Sending the exact body length lets the client see where the body ends without
            // waiting for the connection to close.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
    }

    /**
     * Follows the same path as a user: dashboard, tile click, then the player built from the
     * intent that the click produced, so any extras the tile sets reach the screen.
     */
    private static ActivityController<? extends Activity> open(Class<? extends Activity> player) throws Exception {
        Activity dashboard = StartApp.start();
        Intent intent = DashboardTest.clickTile(dashboard, DashboardTest.tileOf(dashboard, player));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(player, intent).setup();
        runPlaylistManager();
        layOut(controller.get());
        return controller;
    }

    /** Hands Audio370720's playlist manager (its list holds a feed) its intents, as Android would. */
    private static void runPlaylistManager() {
        // Handling one intent can post work that starts another, so ten rounds each idle the
        // looper and then drain the queue of started services. Services other than the playlist
        // manager are taken off the queue and ignored.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (Audio370720_PlaylistManager.class.getName().equals(next.getComponent().getClassName())) {
                    ServiceController<Audio370720_PlaylistManager> manager =
                            Robolectric.buildService(Audio370720_PlaylistManager.class, next).create();
                    // onHandleIntent runs here on the test thread, so the playlist is complete
                    // when this returns; the service is destroyed right after, as it would be once
                    // its queue was empty.
                    manager.get().onHandleIntent(next);
                    manager.destroy();
                }
            }
        }
    }

    private static void layOut(Activity activity) {
        activity.getWindow().getDecorView().measure(0, 0);
        activity.getWindow().getDecorView().layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Tests change fields of the returned item (its description, its uri) before asking for info,
     * so the dialog is built from the changed values.
     */
    private static AudioItem track(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        return (AudioItem) ((AudioListAdapter) list.getAdapter()).getItem(position);
    }

    /** Long-presses the track's row and picks "Track info" in its context menu. */
    private static void askTrackInfo(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition finds only rows that have been laid out, which is why
        // open lays the screen out in a 480 by 800 box first.
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        // The context menu is shown as an AlertDialog list. The entry is matched by its title
        // rather than by position, so the order of menu entries does not matter.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (screen.getString(R.string.audio_context_menu_track_info).equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (the look-up runs on a background thread). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the looper each round so that
        // results posted from the background thread reach the UI; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends View> T infoDialogView(int id) throws InterruptedException {
        // Waits for a showing dialog that contains title_text, which tells the info dialog apart
        // from the context menu dialog shown before it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String shown(TextView view) {
        // A hidden field yields null, so assertNull(shown(...)) checks that the dialog hides a
        // field it has no value for.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void bundledTrackShowsItsTagsAndKeepsThemOnRotation() throws Exception {
        try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audio370712/playlist_38/low_tone.wav")) {
            // Builds the same key that the offset transform produces for this asset, so the
            // artist, album and year added here are what the player's retriever reads.
            DataSource tone = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
            ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Test Tones");
            ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        }
        ActivityController<? extends Activity> controller = open(Audio370712.class);
        // new char[2000] is all '\0', so replacing it gives 2000 x's: a description long enough to
        // make the dialog scroll, which the scroll to 40 below needs.
        track(controller.get(), 0).description = new String(new char[2000]).replace('\0', 'x');
        askTrackInfo(controller.get(), 0);
        assertEquals("Tone Maker", shown(infoDialogView(R.id.artist_text)));
        assertEquals("Test Tones", shown(infoDialogView(R.id.album_text)));
        assertEquals("2024", shown(infoDialogView(R.id.year_text)));
        assertEquals("Low tone", shown(infoDialogView(R.id.title_text)));
        Dialog before = ShadowDialog.getLatestDialog();
        ((ScrollView) before.findViewById(R.id.scrollview)).scrollTo(0, 40);

        // Recreating destroys the screen and builds a new one from its saved state, so the checks
        // after it prove that the tags and the scroll offset survive rotation.
        controller.recreate();
        // Android shows the saved managed dialog again; Robolectric's showDialog keeps none.
        controller.get().showDialog(2);
        ShadowLooper.idleMainLooper();
        // A different dialog object proves the dialog was rebuilt after recreation rather than
        // reused.
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals("Tone Maker", shown(infoDialogView(R.id.artist_text)));
        assertEquals("2024", shown(infoDialogView(R.id.year_text)));
        assertEquals(40, ((ScrollView) infoDialogView(R.id.scrollview)).getScrollY());
    }

    @Test
    public void webTrackShowsItsTags() throws Exception {
        String url = "https://media.mivorio.example/audio/chimes/evening_chime.wav";
        // Metadata is keyed by the URL string here because this track is played from the web, not
        // from an asset.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bell Ringer");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "2023");
        Activity screen = open(Audio370717.class).get();
        askTrackInfo(screen, 2);
        assertEquals("Bell Ringer", shown(infoDialogView(R.id.artist_text)));
        assertEquals("2023", shown(infoDialogView(R.id.year_text)));
        // No album was added for this URL, so the album field must be hidden.
        assertNull(shown(infoDialogView(R.id.album_text)));
        assertEquals("A chime from the web.", shown(infoDialogView(R.id.description_text)));
    }

    @Test
    public void unreadableFileShowsTheFailureToast() throws Exception {
        // Makes the retriever throw for this URL, so the look-up fails and the screen shows its
        // failure toast.
        ShadowMediaMetadataRetriever.addException(
                DataSource.toDataSource("https://media.mivorio.example/audio/chimes/evening_chime.wav"),
                new IllegalArgumentException("unreachable"));
        Activity screen = open(Audio370717.class).get();
        askTrackInfo(screen, 2);
        await(() -> screen.getString(R.string.unable_to_get_track_info).equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is still the context menu, which has no title_text, so no info dialog
        // was opened.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.title_text));
    }

    @Test
    public void liveStreamShowsItsStatusPage() throws Exception {
        Activity screen = open(Audio370720.class).get();
        // Tracing the expected text below: 12 and 9 fill the current listeners line, 30 the peak
        // line, 100 the maximum line and 128 the bitrate line, and everything after the sixth
        // comma, commas included, becomes the song.
        track(screen, 0).uri = serveStatusPage(200,
                "<html><head><title>7</title></head><body>12,1,30,100,9,128,Band - Song, live</body></html>");
        askTrackInfo(screen, 0);
        // The expected text is joined with the platform's line separator, to match how the dialog
        // builds its lines.
        String eol = System.getProperty("line.separator");
        assertEquals("Live radio" + eol + eol + "Band - Song, live", shown(infoDialogView(R.id.title_text)));
        assertEquals(screen.getString(R.string.metadata_status_online) + eol
                + screen.getString(R.string.metadata_current_listeners, 12, 9) + eol
                + screen.getString(R.string.metadata_peak_listeners, 30) + eol
                + screen.getString(R.string.metadata_max_listeners, 100) + eol
                + screen.getString(R.string.metadata_bitrate, 128), shown(infoDialogView(R.id.shoutcast_text)));
    }

    @Test
    public void failedStatusPageShowsTheToastAndIsNotAskedAgain() throws Exception {
        Activity screen = open(Audio370720.class).get();
        // A 404 reply is treated as a failed look-up, so the screen shows the failure toast.
        track(screen, 0).uri = serveStatusPage(404, "<html><body>Not found</body></html>");
        askTrackInfo(screen, 0);
        await(() -> screen.getString(R.string.unable_to_get_track_info).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, statusPageRequests.get());

        // Asked again, the stream shows the item's own info without asking its server.
        askTrackInfo(screen, 0);
        assertEquals("Live radio", shown(infoDialogView(R.id.title_text)));
        assertEquals("The station's live stream.", shown(infoDialogView(R.id.description_text)));
        assertNull(shown(infoDialogView(R.id.shoutcast_text)));
        // The count is still 1, so the second request for info did not ask the server again.
        assertEquals(1, statusPageRequests.get());
    }

    @Test
    public void cancelledProgressDialogCancelsTheLookup() throws Exception {
        // A count of one holds back the server's reply until the test opens the latch, so the
        // look-up is still running when the dialog is cancelled.
        answer = new CountDownLatch(1);
        Activity screen = open(Audio370720.class).get();
        track(screen, 0).uri = serveStatusPage(200, "<html><body>1,1,1,10,1,64,Song</body></html>");
        askTrackInfo(screen, 0);
        // Waiting for the request to arrive makes sure the cancel happens while the look-up is in
        // flight, not before it starts.
        await(() -> statusPageRequests.get() == 1);
        ShadowDialog.getLatestDialog().cancel();
        answer.countDown();
        // Fifty rounds of about 10 ms give a late result time to be posted; no info dialog may
        // appear.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.title_text));
    }
}
