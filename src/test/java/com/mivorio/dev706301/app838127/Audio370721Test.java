/*
 * Runs Audio370721 under Robolectric, from its dashboard tile to a played episode and a track info
 * dialog. The test hosts AudioService and the cache service itself, and run() hands each started
 * service its intent by hand. It then checks that the feed grew to five rows and was saved, and
 * that a click on the fifth row plays it with a notification leading back to this screen. Last,
 * the artist tag registered for the episode's asset must reach the dialog. The fields hold the
 * activity and service controllers so that stopAll can destroy them and clear the audio_cache.dat
 * map after the test.
 */
package com.mivorio.dev706301.app838127;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * What Audio370721 has of its own: its tile, its tracks with its own feed expanded by its own
 * manager, its track-info callbacks. The player jobs themselves are the other players' tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio370721Test {

    private Application app;
    private ActivityController<Audio370721> screen;
    private ServiceController<AudioService> player;
    private ServiceController<AudioCacheService> cache;

    @After
    public void stopAll() {
        // The activity goes first, then the services it was bound to; the null map keeps this
        // test's cache entries away from later test classes.
        screen.pause().stop().destroy();
        player.destroy();
        cache.destroy();
        AudioCacheService.putCacheMap("audio_cache.dat", null);
    }

    /** Hands the started services their intents, as Android would. */
    private void run() {
        // Up to ten rounds, because handling one intent or a looper message can start another
        // service, which a later round then picks up; each round first drains the main looper.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                String name = next.getComponent().getClassName();
                // The player keeps one shared controller, so all intents go to the instance the
                // test inspects; intents for other services are dropped.
                if (AudioService.class.getName().equals(name)) {
                    player.withIntent(next).startCommand(0, 0);
                } else if (Audio370721_PlaylistManager.class.getName().equals(name)) {
                    // The playlist manager is built fresh for each intent and its onHandleIntent
                    // runs on this thread, as its worker would, before it is destroyed.
                    ServiceController<Audio370721_PlaylistManager> manager =
                            Robolectric.buildService(Audio370721_PlaylistManager.class, next).create();
                    manager.get().onHandleIntent(next);
                    manager.destroy();
                }
            }
        }
    }

    private static View episodeRow(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Position 4 is the fifth row, the feed's episode; scrolling to it and laying out at 480
        // by 800 make the list bind that row, so the view holder lookup doesn't return null.
        list.scrollToPosition(4);
        activity.getWindow().getDecorView().layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(4).itemView;
    }

    @Test
    public void opensFromItsTileExpandsItsFeedPlaysAndShowsTrackInfo() throws Exception {
        // Host: a new process's LocalBroadcastManager, media info and tags for the feed's episode,
        // the services Android would bind.
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Shadow data sources opened from a file descriptor are keyed by offset, so the media info
        // and tags registered here match the app's own opening of the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        try (AssetFileDescriptor afd = app.getAssets().openFd("Audio370721/playlist_44/episode_1.wav")) {
            DataSource episode = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // A 500 ms duration with no preparation delay, so the player can reach Playing while
            // the looper is idled.
            ShadowMediaPlayer.addMediaInfo(episode, new ShadowMediaPlayer.MediaInfo(500, 0));
            // This is the artist value that the tag look-up extracts and that the dialog's
            // artist_text must show at the end.
            ShadowMediaMetadataRetriever.addMetadata(episode, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The beepers");
        }
        player = Robolectric.buildService(AudioService.class).create();
        // Binding to AudioService returns this controller's binder, so the screen drives the same
        // player that the assertions read.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                player.get().onBind(new Intent()));
        cache = PlayerCacheTest.hostCacheService(app);

        Activity dashboard = StartApp.start();
        // The screen starts from the intent that the tile click produced, so a wrong target on the
        // dashboard fails the test here.
        Intent intent = DashboardTest.clickTile(dashboard, DashboardTest.tileOf(dashboard, Audio370721.class));
        assertEquals(Audio370721.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(Audio370721.class, intent).setup();
        // setup takes the activity through resume; run() then lets the playlist manager it started
        // expand the feed.
        run();
        Activity activity = screen.get();
        // The decor view gets a size so that the RecyclerView creates its row views.
        activity.getWindow().getDecorView().measure(0, 0);
        activity.getWindow().getDecorView().layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        // Its manager put the feed's episode in the feed's place, and saved the list.
        RecyclerView list = activity.findViewById(R.id.recycler);
        // The five items include the episode at index 4, where the feed entry was.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Episode 1: Three beeps", ((AudioItem) ((AudioListAdapter) list.getAdapter()).getItem(4)).title);
        assertTrue(app.getFileStreamPath("Audio370721_playlist.json").exists());

        // The click starts playback, and run() delivers the intents this sends to the player.
        episodeRow(activity).performClick();
        run();
        assertEquals(AudioService.State.Playing, player.get().getState());
        assertEquals("Audio370721/playlist_44", player.get().getPlaylist().folder);
        // a tap on the playing notification opens this player
        PendingIntent tap = shadowOf(player.get()).getLastForegroundNotification().contentIntent;
        // getSavedIntent gives back the intent that the notification's PendingIntent was built
        // from.
        assertEquals(Audio370721.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
        assertEquals("Episode 1: Three beeps", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());

        // Track info: the tags reach the dialog through Audio370721_TrackTagsListener.
        episodeRow(activity).performLongClick();
        ShadowLooper.idleMainLooper();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The track info item is found by its title, so the test doesn't depend on its place in
        // the menu.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (activity.getString(R.string.audio_context_menu_track_info).equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, i);
            }
        }
        // The tags are read in the background, so this polls up to 500 times, 10 ms apart (about
        // five seconds), idling the main looper until the dialog holding artist_text appears.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().findViewById(R.id.artist_text) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("The beepers", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.artist_text)).getText().toString());
    }
}
