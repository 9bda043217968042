package com.mivorio.dev706301.app838127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.AlertDialog;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The players' track info dialog, from each player's dashboard tile. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private HttpServer server;
    private final AtomicInteger statusPageRequests = new AtomicInteger();

    /**
     * Host configuration: assets reach the media retriever as file descriptors, told apart by
     * their offset in the package; the players bind the AudioService that Android would create.
     */
    @Before
    public void setUpHost() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(new Intent()));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** A status page server on the loopback address answering with the given code and body. */
    private String serveStatusPage(int code, String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            statusPageRequests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
    }

    private static ActivityController<? extends Activity> open(Class<? extends Activity> player) throws Exception {
        Activity dashboard = StartApp.start();
        Intent intent = DashboardTest.clickTile(dashboard, DashboardTest.tileOf(dashboard, player));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(player, intent).setup();
        layOut(controller.get());
        return controller;
    }

    private static void layOut(Activity activity) {
        activity.getWindow().getDecorView().measure(0, 0);
        activity.getWindow().getDecorView().layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
    }

    private static AudioItem track(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        return (AudioItem) ((AudioListAdapter) list.getAdapter()).getItem(position);
    }

    /** Long-presses the track's row and picks "Track info" in its context menu. */
    private static void askTrackInfo(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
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
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends View> T infoDialogView(int id) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String shown(TextView view) {
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void bundledTrackShowsItsTagsAndKeepsThemOnRotation() throws Exception {
        try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audio370712/playlist_38/low_tone.wav")) {
            DataSource tone = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
            ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Test Tones");
            ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        }
        ActivityController<? extends Activity> controller = open(Audio370712.class);
        track(controller.get(), 0).description = new String(new char[2000]).replace('\0', 'x');
        askTrackInfo(controller.get(), 0);
        assertEquals("Tone Maker", shown(infoDialogView(R.id.artist_text)));
        assertEquals("Test Tones", shown(infoDialogView(R.id.album_text)));
        assertEquals("2024", shown(infoDialogView(R.id.year_text)));
        assertEquals("Low tone", shown(infoDialogView(R.id.title_text)));
        Dialog before = ShadowDialog.getLatestDialog();
        ((ScrollView) before.findViewById(R.id.scrollview)).scrollTo(0, 40);

        controller.recreate();
        // Android shows the saved managed dialog again; Robolectric's showDialog keeps none.
        controller.get().showDialog(2);
        ShadowLooper.idleMainLooper();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertEquals("Tone Maker", shown(infoDialogView(R.id.artist_text)));
        assertEquals("2024", shown(infoDialogView(R.id.year_text)));
        assertEquals(40, ((ScrollView) infoDialogView(R.id.scrollview)).getScrollY());
    }
}
