package com.mivorio.dev706301.app838127;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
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

/** What Audio370721 has of its own: its tile, its bundled tracks. The player jobs are AudioPlayersTest's. */
@RunWith(RobolectricTestRunner.class)
public class Audio370721Test {

    private ActivityController<Audio370721> screen;
    private ServiceController<AudioService> player;
    private ServiceController<AudioCacheService> cache;

    /** Local broadcast receivers and cache maps are process-wide: later tests start without these. */
    @After
    public void stopAll() {
        screen.pause().stop().destroy();
        player.destroy();
        cache.destroy();
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        AudioCacheService.putCacheMap("Audio370721_cache.dat", null);
    }

    @Test
    public void opensFromItsTileAndPlaysItsOwnTrack() throws Exception {
        // Host: media info for the screen's asset and the services Android would bind and start.
        Application app = RuntimeEnvironment.getApplication();
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        try (AssetFileDescriptor afd = app.getAssets().openFd("Audio370721/playlist_44/double_beep.wav")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength()), new ShadowMediaPlayer.MediaInfo(400, 0));
        }
        player = Robolectric.buildService(AudioService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                player.get().onBind(new Intent()));
        Intent bindCache = new Intent(app, AudioCacheService.class);
        cache = Robolectric.buildService(AudioCacheService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindCache, bindCache.getComponent(),
                cache.get().onBind(bindCache));

        Activity dashboard = StartApp.start();
        Intent intent = DashboardTest.clickTile(dashboard, DashboardTest.tileOf(dashboard, Audio370721.class));
        assertEquals(Audio370721.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(Audio370721.class, intent).setup();
        Activity activity = screen.get();
        activity.getWindow().getDecorView().measure(0, 0);
        activity.getWindow().getDecorView().layout(0, 0, 480, 800);
        RecyclerView list = activity.findViewById(R.id.recycler);
        assertEquals(4, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (AudioService.class.getName().equals(next.getComponent().getClassName())) {
                player.withIntent(next).startCommand(0, 0);
            }
        }
        ShadowLooper.idleMainLooper();
        assertEquals(AudioService.State.Playing, player.get().getState());
        assertEquals("Audio370721/playlist_44", player.get().getPlaylist().folder);
        assertEquals("Double beep", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
    }
}
