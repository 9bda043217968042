/*
 * Drives the three audio players under Robolectric, opening each one by clicking its dashboard
 * tile and then acting on its screen through clicks, list taps, menu items and simulated time.
 * Setup registers one-second media info for every bundled wav asset and for the remote sources,
 * and hands the players one live AudioService and the cache service for their bind calls. After
 * each user action, run() idles the main looper and delivers queued service starts to that
 * AudioService or to Audio370720's playlist manager. Screen views and the shared service's state
 * can then be asserted side by side through player().
 */
package com.mivorio.dev706301.app838127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The audio players' playback jobs, each from the player's dashboard tile. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayersTest {

    /** Each bundled track is one second long. */
    private static final int TRACK_MILLIS = 1000;

    /**
     * Application under test; started services, bindings and started activities are all read
     * through its shadow.
     */
    private Application app;
    /**
     * One AudioService per test. Every bind to it receives this instance's binder and run() feeds
     * it the start intents, so every screen opened in a test talks to the same service that
     * player() reads.
     */
    private ServiceController<AudioService> service;
    /**
     * Hosted through PlayerCacheTest.hostCacheService so that the players' bind to the cache
     * service finds a binder.
     */
    private ServiceController<AudioCacheService> cacheService;

    /**
     * Host configuration: the media info of every data source the players use (assets are opened
     * as file descriptors, told apart by their offset in the package), and the AudioService that
     * Android would create for the players' bind and start calls.
     */
    @Before
    public void setUpHost() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // a new process's LocalBroadcastManager: its singleton would keep earlier tests' screens
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Every asset descriptor points into the same package file, so only its start offset tells
        // two tracks apart. The transform turns a descriptor and offset into a key such as
        // "asset@" plus the offset. The registrations below and the players' own descriptor data
        // sources both resolve through it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // The asset playlist folders of the three players. Entries not ending in .wav are skipped.
        for (String folder : new String[]{"Audio370712/playlist_38", "Audio370717/playlist_40", "Audio370720/playlist_42"}) {
            for (String name : app.getAssets().list(folder)) {
                if (!name.endsWith(".wav")) {
                    continue;
                }
                // try-with-resources closes each descriptor once its offset and length are
                // registered. Each track gets a duration of TRACK_MILLIS and a preparation delay
                // of 0.
                try (AssetFileDescriptor afd = app.getAssets().openFd(folder + "/" + name)) {
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength()), new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
                }
            }
        }
        // The remote chime in Audio370717's list gets the same one-second length, so it ends like
        // the asset tracks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media.mivorio.example/audio/chimes/evening_chime.wav"),
                new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        // The live stream does not end while a test runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://stream.mivorio.example/live"),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // create() runs onCreate once. The binder is then returned for every bindService aimed at
        // AudioService.
        service = Robolectric.buildService(AudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.get().onBind(new Intent()));
        // and the cache service that the players bind too
        cacheService = PlayerCacheTest.hostCacheService(app);
    }

    /** The cache service and its workers end with the test. */
    @After
    public void endCacheService() {
        cacheService.destroy();
    }

    /** Clicks the player's tile on the dashboard and creates the screen it starts. */
    private ActivityController<? extends Activity> open(String player, Intent extras) throws Exception {
        // The tile is looked up by the player's fully qualified class name in the classes array. A
        // name missing from the array gives -1, and the view-holder lookup below then fails.
        Activity dashboard = StartApp.start();
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        int position = Arrays.asList(classes).indexOf(dashboard.getPackageName() + "." + player);
        RecyclerView grid = dashboard.findViewById(R.id.recycler);
        // Scrolling, then measuring and laying out at 480x800, makes the RecyclerView bind a
        // holder for the tile. Without the layout, findViewHolderForAdapterPosition returns null
        // for the position.
        grid.scrollToPosition(position);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click only records the started intent. The test builds the activity from it itself.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // Extras such as AutoPlayTrack are merged into the tile's own intent, so the screen sees
        // them when it is created.
        if (extras != null) {
            intent.putExtras(extras);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible. The layout and run() that
        // follow let the screen bind and deliver its service starts before the test acts.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        layOut(controller.get());
        run();
        return controller;
    }

    /**
     * Measures and lays out the whole window at 480x800. It is needed again whenever a view's size
     * changes, before holders or visible positions are read.
     */
    private static void layOut(Activity activity) {
        activity.getWindow().getDecorView().measure(0, 0);
        activity.getWindow().getDecorView().layout(0, 0, 480, 800);
    }

    /**
     * Lets the main looper run and hands the started AudioService, and Audio370720's playlist
     * manager (its list holds a feed), their intents, as Android would.
     */
    private void run() {
        ShadowApplication host = shadowOf(app);
        // Ten rounds, because delivering one start can post work that starts another service. A
        // start still queued after ten rounds is left in the queue.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Intent next;
            // Drains every queued start. Starts aimed at any other service are taken off the queue
            // and dropped.
            while ((next = host.getNextStartedService()) != null) {
                if (AudioService.class.getName().equals(next.getComponent().getClassName())) {
                    // Flags 0 and start id 0 are passed to the shared service.
                    service.withIntent(next).startCommand(0, 0);
                } else if (Audio370720_PlaylistManager.class.getName().equals(next.getComponent().getClassName())) {
                    // A fresh manager is built for each intent. Its work runs synchronously on
                    // this thread through onHandleIntent, and it is destroyed at once, so no
                    // manager outlives its intent.
                    ServiceController<Audio370720_PlaylistManager> manager =
                            Robolectric.buildService(Audio370720_PlaylistManager.class, next).create();
                    manager.get().onHandleIntent(next);
                    manager.destroy();
                }
            }
        }
    }

    /**
     * Each action helper ends with run(), so the service and the screen have settled before the
     * test asserts.
     */
    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        run();
    }

    private void tapRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        run();
    }

    private void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        run();
    }

    /**
     * Advances the main looper's clock by millis, running delayed work that falls due in that
     * span, such as track completion and the paused-time blink.
     */
    private void elapse(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        run();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts: INVISIBLE and GONE both read as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private AudioService player() {
        return service.get();
    }

    @Test
    public void playbackControlsFollowTheService() throws Exception {
        Activity screen = open("Audio370712", null).get();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Audio370712's list has three rows. Row 1 is "High tone" and row 2 is "Two tones".
        assertEquals(3, list.getAdapter().getItemCount());

        tapRow(screen, 1);
        assertEquals(AudioService.State.Playing, player().getState());
        assertEquals("High tone", text(screen, R.id.track_title));
        // 0:01 comes from the one-second duration registered in setup.
        assertEquals("0:01", text(screen, R.id.time_total));
        assertTrue(shown(screen, R.id.pause));

        click(screen, R.id.pause);
        assertEquals(AudioService.State.Paused, player().getState());
        assertTrue(shown(screen, R.id.play));
        // The current time blinks while paused.
        boolean visible = shown(screen, R.id.time_current);
        // After 500 ms of simulated time the visibility must differ from what it was before.
        elapse(500);
        assertNotEquals(visible, shown(screen, R.id.time_current));

        click(screen, R.id.play);
        assertEquals(AudioService.State.Playing, player().getState());
        // Resuming keeps the playlist on row 1 instead of restarting the list.
        assertEquals(1, player().getPlaylist().getCurrentIndex());

        click(screen, R.id.next);
        assertEquals("Two tones", text(screen, R.id.track_title));
        click(screen, R.id.prev);
        assertEquals("High tone", text(screen, R.id.track_title));

        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        // Calls the listener directly as a user drag (fromUser true) to 600 ms. Playback may move
        // on before the check, so any position from 600 up to the track end passes.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 600, true);
        run();
        assertTrue(player().getPosition() >= 600 && player().getPosition() < TRACK_MILLIS);

        menu(screen, R.id.stop);
        assertEquals(AudioService.State.Stopped, player().getState());
        assertTrue(shown(screen, R.id.play));
        // Stopping resets the shown current time to 0:00.
        assertEquals("0:00", text(screen, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatChooseTheNextTrackAndAreKept() throws Exception {
        ActivityController<? extends Activity> controller = open("Audio370717", null);
        Activity screen = controller.get();
        // Each click on the repeat indicator moves to the next repeat mode: repeat one first, then
        // repeat all, as the toast and the later checks show.
        click(screen, R.id.indicator_repeat);
        assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        tapRow(screen, 0);
        // TRACK_MILLIS + 10 runs the clock just past the one-second track, so its completion
        // fires.
        elapse(TRACK_MILLIS + 10);
        // Repeat one: the ended track plays again.
        assertEquals(AudioService.State.Playing, player().getState());
        assertEquals(0, player().getPlaylist().getCurrentIndex());

        click(screen, R.id.indicator_repeat);
        // Row 2 is the last of three rows, so its end wraps to row 0 under repeat all.
        tapRow(screen, 2);
        elapse(TRACK_MILLIS + 10);
        // Repeat all: after the last track the list starts again.
        assertEquals(0, player().getPlaylist().getCurrentIndex());

        click(screen, R.id.indicator_shuffle);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, player().getShuffleMode());

        // The screen is torn down and a new one is opened. The checked menu items must therefore
        // come from state kept across screens.
        controller.pause().stop().destroy();
        Activity reopened = open("Audio370717", null).get();
        Menu menu = shadowOf(reopened).getOptionsMenu();
        // Called explicitly so that the check marks reflect the current shuffle and repeat modes.
        reopened.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
    }

    /** The rows that Next goes to from before the first: the play order. */
    private List<Integer> nextRows(Activity screen) {
        // Reads the screen's private playlist by reflection. Index -1 makes the first Next land on
        // the first entry of the play order, and size() clicks step through each entry once.
        Playlist playlist = ReflectionHelpers.getField(screen, "playlist");
        playlist.setCurrentIndex(-1);
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < playlist.size(); i++) {
            click(screen, R.id.next);
            rows.add(playlist.getCurrentIndex());
        }
        return rows;
    }

    @Test
    public void shuffleOffFollowsTheListAndARebuiltListIsShuffled() throws Exception {
        Activity screen = open("Audio370720", null).get();
        // Two toggles leave shuffle off, so Next must follow the four rows in list order.
        click(screen, R.id.indicator_shuffle);
        click(screen, R.id.indicator_shuffle);
        assertEquals(Arrays.asList(0, 1, 2, 3), nextRows(screen));

        click(screen, R.id.indicator_shuffle);
        // A shuffled order of four is list order once in 24: five refreshes all in list order are a fault.
        boolean shuffled = false;
        // The chance that all five rebuilt orders stay in list order is (1/24)^5.
        for (int i = 0; i < 5 && !shuffled; i++) {
            // Refresh rebuilds the list through the playlist manager that run() serves.
            menu(screen, R.id.refresh);
            shuffled = !nextRows(screen).equals(Arrays.asList(0, 1, 2, 3));
        }
        assertTrue(shuffled);
    }

    @Test
    public void goToCurrentTrackShareAndTheNotification() throws Exception {
        Activity screen = open("Audio370720", null).get();
        menu(screen, R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        // Before any track plays, the share text carries no track.
        assertEquals("Listening to Mivorio", share.getStringExtra(Intent.EXTRA_TEXT));

        tapRow(screen, 0);
        // A tap on the playing notification opens this player.
        PendingIntent tap = shadowOf(player()).getLastForegroundNotification().contentIntent;
        assertEquals(Audio370720.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
        menu(screen, R.id.share);
        share = shadowOf(screen).getNextStartedActivity();
        // Row 0 is the live stream, so the share text now names it and appends its stream address.
        assertEquals("Listening to Live radio https://stream.mivorio.example/live", share.getStringExtra(Intent.EXTRA_TEXT));

        tapRow(screen, 1);
        // A list one row high, so that only the row scrolled to is in view.
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Sets the list's height to one row's height. After layout exactly one row is in view, so
        // findFirstVisibleItemPosition tells which row the menu scrolled to.
        list.setLayoutParams(new LinearLayout.LayoutParams(480, list.getChildAt(0).getHeight()));
        layOut(screen);
        menu(screen, R.id.goto_current_track);
        layOut(screen);
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void reopenedScreenFindsThePlayerAndAutoPlaysATrack() throws Exception {
        ActivityController<? extends Activity> controller = open("Audio370712", null);
        tapRow(controller.get(), 0);
        // Destroying the screen unbinds it; run() then settles whatever the service does next.
        controller.pause().stop().destroy();
        run();
        // The service plays on without its screen.
        assertEquals(AudioService.State.Playing, player().getState());

        // The new screen binds the same service and shows its current track and the pause button.
        Activity reopened = open("Audio370712", null).get();
        assertEquals("Low tone", text(reopened, R.id.track_title));
        assertTrue(shown(reopened, R.id.pause));

        // AutoPlayTrack 2 selects row 2, "Two tones", which plays without any tap.
        Intent extras = new Intent().putExtra("AutoPlayTrack", 2);
        open("Audio370712", extras);
        assertEquals("Two tones", player().getNowPlayingText());
    }

    @Test
    public void aTrackThatCannotBeOpenedIsShown() throws Exception {
        // Preparing this source now throws an IOException. Playback therefore ends Stopped, and
        // the title shows the error string with the track's name.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://media.mivorio.example/audio/chimes/evening_chime.wav"),
                new IOException("unreachable"));
        Activity screen = open("Audio370717", null).get();
        tapRow(screen, 2);
        assertEquals(AudioService.State.Stopped, player().getState());
        assertEquals(screen.getString(R.string.error_unable_to_play_track, "Evening chime"), text(screen, R.id.track_title));
    }
}
