/*
 * Checks that a track from a player's context menu becomes the ringtone, notification sound or
 * alarm sound, and that refused or failed requests leave the setting unchanged. Each test opens a
 * player through the dashboard and long-presses a row with choose. The SetRingtoneService requests
 * this starts are run by runServices and counted in ringtoneRequests. The results are read back
 * through RingtoneManager and the content resolver, and permission prompts, the write-settings
 * screen, external storage, a local HttpServer and the players' cache map are set up by hand where
 * a case needs them.
 */
package com.mivorio.dev706301.app838127;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Setting a player's track as ringtone, notification sound or alarm, from the track's context menu. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {

    /**
     * The prefix of SetRingtoneService's extras and broadcast actions; the test appends the names
     * to it and strips it from received actions.
     */
    private static final String SERVICE = "com.mivorio.dev706301.app838127.SetRingtoneService.";

    private Application app;
    /**
     * Grows by one for each SetRingtoneService intent that runServices handles; the tests compare
     * it with 0, 1 or 3.
     */
    private int ringtoneRequests;

    /** Host configuration: mounted shared storage and the AudioService the players bind to. */
    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // Mounted by default; one test switches it to removed to get the missing-storage refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(new Intent()));
        PlayerCacheTest.hostCacheService(app);
    }

    private Activity open(Class<? extends Activity> player) throws Exception {
        Activity dashboard = StartApp.start();
        Intent intent = DashboardTest.clickTile(dashboard, DashboardTest.tileOf(dashboard, player));
        Activity screen = Robolectric.buildActivity(player, intent).setup().get();
        // Runs the playlist manager's LOAD and EXPAND first, so the Audio370720 player has its
        // rows before the layout below.
        runServices();
        screen.getWindow().getDecorView().measure(0, 0);
        // Lays out the whole window so the RecyclerView creates the view holders that choose looks
        // up.
        screen.getWindow().getDecorView().layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Long-presses the track's row and picks the context menu entry with that text. */
    private static void choose(Activity screen, int position, int entry) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        // The long press shows the context menu as an AlertDialog, which is the latest one once
        // the main looper has idled.
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches the entry by its shown text; there is no break, so every entry with that
            // text is clicked.
            if (items.getItem(i).toString().equals(screen.getString(entry))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the started SetRingtoneService requests (counted in ringtoneRequests) and, as
     * Audio370720's list holds a feed, its playlist manager's, as Android would.
     */
    private void runServices() {
        // Five passes of idle and drain, because a handled intent can post work that starts
        // further intents only after the next idle.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                String name = next.getComponent().getClassName();
                if (SetRingtoneService.class.getName().equals(name)) {
                    // Runs the request synchronously on the test thread; intents for any other
                    // service are taken off the queue and dropped.
                    Robolectric.buildService(SetRingtoneService.class, next).create().get().onHandleIntent(next);
                    ringtoneRequests++;
                } else if (Audio370720_PlaylistManager.class.getName().equals(name)) {
                    Robolectric.buildService(Audio370720_PlaylistManager.class, next).create().get().onHandleIntent(next);
                }
            }
        }
    }

    private Uri defaultOf(int type) {
        // The sound the system setting holds for the type, null when none is set, as the refusal
        // tests expect.
        return RingtoneManager.getActualDefaultRingtoneUri(app, type);
    }

    private static byte[] read(InputStream stream) throws IOException {
        // Closes the given stream even on failure, reading 4096 bytes at a time until read returns
        // -1.
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    /** The default sound of the type is a media store entry with the track's title and bytes. */
    private void assertDefault(int type, String title, byte[] content) throws IOException {
        Uri uri = defaultOf(type);
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.TITLE}, null, null, null)) {
            // The default points at one media store row, so its first row holds the title.
            cursor.moveToFirst();
            assertEquals(title, cursor.getString(0));
        }
        assertArrayEquals(content, read(app.getContentResolver().openInputStream(uri)));
    }

    private byte[] asset(String path) throws IOException {
        return read(app.getAssets().open(path));
    }

    @Test
    public void bundledTrackBecomesRingtoneNotificationSoundAndAlarm() throws Exception {
        // With storage already granted, all three choices start a request right away, and the one
        // runServices call below runs them all.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each choice uses a different player, row and sound type, so each default is checked
        // against its own asset.
        choose(open(Audio370712.class), 0, R.string.audio_context_menu_ringtone);
        choose(open(Audio370717.class), 1, R.string.audio_context_menu_notification_sound);
        choose(open(Audio370720.class), 1, R.string.audio_context_menu_alarm_sound);
        runServices();
        assertEquals(3, ringtoneRequests);

        assertDefault(RingtoneManager.TYPE_RINGTONE, "Low tone", asset("Audio370712/playlist_38/low_tone.wav"));
        assertDefault(RingtoneManager.TYPE_NOTIFICATION, "Bell", asset("Audio370717/playlist_40/bell.wav"));
        assertDefault(RingtoneManager.TYPE_ALARM, "Station jingle", asset("Audio370720/playlist_42/station_jingle.wav"));
    }

    @Test
    public void liveStreamAndMissingStorageAreRefusedWithTheirMessages() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = open(Audio370720.class);
        // Row 0 of Audio370720 is the live radio; a stream is refused with a toast naming the
        // alarm sound, and no request starts.
        choose(screen, 0, R.string.audio_context_menu_alarm_sound);
        assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());

        // A track that could be set is refused once storage is gone; the toast names the ringtone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        choose(screen, 1, R.string.audio_context_menu_ringtone);
        assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());

        runServices();
        // Neither refusal started a request, and both settings are still unset.
        assertEquals(0, ringtoneRequests);
        assertNull(defaultOf(RingtoneManager.TYPE_ALARM));
        assertNull(defaultOf(RingtoneManager.TYPE_RINGTONE));
    }

    /** Answers the system's permission prompt, as Android hands the answer back to the screen. */
    private static void answerPrompt(Activity screen, String[] permissions, int result) {
        // Returns the result of the activity that the permission request started, with the names
        // and results extras in the form the platform uses, so the screen's permission callback
        // runs.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        ShadowLooper.idleMainLooper();
    }

    private void allowWriteSettings(int mode) {
        // Sets the write-settings app-op for this app's uid and package: MODE_ERRORED counts as
        // denied, MODE_ALLOWED as granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /** Clicks OK on the explanation the screen showed last and returns its message. */
    private static String confirmExplanation() {
        // The explanation is a support-library dialog, not the framework AlertDialog that the
        // context menu uses.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    @Test
    public void deniedPermissionLeavesTheSettingUnchanged() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        Activity screen = open(Audio370717.class);
        // Storage: the prompt's request code is the sound type (1 ringtone, 2 notification, 3 alarm).
        choose(screen, 0, R.string.audio_context_menu_alarm_sound);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Request code 3 is the alarm sound, the type chosen above.
        assertEquals(3, request.requestCode);
        assertArrayEquals(storage, request.requestedPermissions);
        answerPrompt(screen, storage, PackageManager.PERMISSION_DENIED);
        runServices();
        // A denied prompt starts no request and leaves the alarm unset.
        assertEquals(0, ringtoneRequests);
        assertNull(defaultOf(RingtoneManager.TYPE_ALARM));

        // Write settings: the explanation leads to the system screen (request code 50); still
        // denied on return, nothing more is asked or set.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        choose(screen, 0, R.string.audio_context_menu_notification_sound);
        assertEquals(screen.getString(R.string.write_settings_permission_request), confirmExplanation());
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(50, settings.requestCode);
        // Coming back cancelled and still without write settings, the screen asks for nothing
        // more.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // The last storage request is still the alarm's, so no new prompt followed the cancelled
        // return.
        assertEquals(request, shadowOf(screen).getLastRequestedPermission());
        runServices();
        assertEquals(0, ringtoneRequests);
        assertNull(defaultOf(RingtoneManager.TYPE_NOTIFICATION));

        // Granted on return from both screens, the pending track is set.
        choose(screen, 0, R.string.audio_context_menu_notification_sound);
        confirmExplanation();
        // Granted before the return, so the screen goes on to the storage prompt for the pending
        // notification sound (code 2).
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        answerPrompt(screen, storage, PackageManager.PERMISSION_GRANTED);
        runServices();
        assertEquals(1, ringtoneRequests);
        // Row 0 of Audio370717 is the chime, set once both grants are in.
        assertDefault(RingtoneManager.TYPE_NOTIFICATION, "Chime", asset("Audio370717/playlist_40/chime.wav"));
    }

    @Test
    public void remoteTrackComesFromTheCacheOrTheServerAndFailuresReportError() throws Exception {
        // Five bytes the download must copy unchanged into the media store entry.
        byte[] served = {1, 2, 3, 4, 5};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path is served; HttpServer answers any other path, such as /missing.wav or
        // /cached.wav, with 404.
        server.createContext("/chime.wav", exchange -> {
            exchange.sendResponseHeaders(200, served.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(served);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<String> reports = new ArrayList<>();
        // Both outcomes are collected in order as their suffixes, RINGTONE_SET or ERROR.
        IntentFilter filter = new IntentFilter(SERVICE + "RINGTONE_SET");
        filter.addAction(SERVICE + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent.getAction().substring(SERVICE.length()));
            }
        }, filter);
        try {
            setRemote(base + "/chime.wav", RingtoneManager.TYPE_RINGTONE);
            // The entry takes its title from the AudioItem, "Remote", and its bytes from the
            // server.
            assertDefault(RingtoneManager.TYPE_RINGTONE, "Remote", served);
            Uri set = defaultOf(RingtoneManager.TYPE_RINGTONE);

            setRemote(base + "/missing.wav", RingtoneManager.TYPE_RINGTONE);
            // A failed download reports ERROR and keeps the ringtone set in the step before.
            assertEquals(set, defaultOf(RingtoneManager.TYPE_RINGTONE));

            // A downloaded copy in the players' cache is used instead of the server.
            byte[] cached = {9, 8, 7};
            String uri = base + "/cached.wav";
            // Marks the address as downloaded and writes the copy at the cache's path for its key,
            // so the service can take it from disk.
            AudioCacheMap cache = new AudioCacheMap(10, null);
            cache.setItemDownloaded(uri, true);
            File file = new File(cache.getKeyFilePath(uri));
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(cached);
            }
            // The entry that the service reads the map from; the finally block puts null back so
            // later tests see no cache.
            AudioCacheService.putCacheMap("audio_cache.dat", cache);
            setRemote(uri, RingtoneManager.TYPE_ALARM);
            // The server would answer 404 for this path, so matching the cached bytes shows that
            // the service used the cache.
            assertDefault(RingtoneManager.TYPE_ALARM, "Remote", cached);
        } finally {
            AudioCacheService.putCacheMap("audio_cache.dat", null);
            server.stop(0);
        }
        // Success, the download error, then the success served from the cache.
        assertEquals(List.of("RINGTONE_SET", "ERROR", "RINGTONE_SET"), reports);
    }

    private void setRemote(String uri, int type) {
        // An address track with no bundled file; the folder extra is still passed with it.
        Intent request = new Intent(app, SetRingtoneService.class)
                .putExtra(SERVICE + "AUDIO_ITEM", new AudioItem("Remote", null, uri, AudioItem.TrackType.URL))
                .putExtra(SERVICE + "AUDIO_FOLDER", "Audio370717/playlist_40")
                .putExtra(SERVICE + "RINGTONE_TYPE", type);
        Robolectric.buildService(SetRingtoneService.class, request).create().get().onHandleIntent(request);
        // Delivers the local broadcasts that the service sent to the report receiver.
        ShadowLooper.idleMainLooper();
    }
}
