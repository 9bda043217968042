package com.mivorio.dev706301.app838127;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a track as the default ringtone, notification sound or alarm (extras AUDIO_ITEM,
 * AUDIO_FOLDER, RINGTONE_TYPE). The track (a bundled asset, the cached copy of a remote file, or
 * the remote file itself) is copied to the shared storage folder of that sound type, registered
 * with the media store and set as RingtoneManager's default; RINGTONE_SET or ERROR is then sent
 * as a local broadcast.
 */
public class SetRingtoneService extends IntentService {

    private static final String PREFIX = "com.mivorio.dev706301.app838127.SetRingtoneService.";
    /** The players' current audio cache (see AudioCacheService.setCurrentCache). */
    private static final String CACHE_FILENAME = "audio_cache.dat";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", -1);
        String action = "ERROR";
        File download = null;
        try {
            File cached = null;
            if (!item.isAsset()) {
                AudioCacheMap cache = AudioCacheService.getCacheMap(CACHE_FILENAME);
                cached = cache != null && cache.getItem(item.uri).downloaded ? new File(cache.getKeyFilePath(item.uri)) : null;
                if (cached == null || !cached.isFile()) {
                    cached = download = File.createTempFile("ringtone", null, getCacheDir());
                    Downloader.download(item.uri, download, null, null, null);
                }
            }
            String name = item.isAsset() ? item.uri : Uri.parse(item.uri).getLastPathSegment();
            try (InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.uri) : new FileInputStream(cached)) {
                Uri uri = saveToMediaStore(in, name, item.title, type);
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            }
            action = "RINGTONE_SET";
        } catch (IOException | RuntimeException e) {
            Log.w("SetRingtoneService", "Unable to set " + (item != null ? item.uri : null), e);
        } finally {
            if (download != null) download.delete();
        }
        Intent broadcast = new Intent(PREFIX + action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private static String getDirectory(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return Environment.DIRECTORY_RINGTONES;
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Writes the track as name into the sound type's shared folder, in place of an earlier copy,
     * and returns its media store entry, marked as that sound type. From Android 10 the media
     * store creates the file (by relative path); before, the file is written and its path entered.
     */
    private Uri saveToMediaStore(InputStream in, String name, String title, int type) throws IOException {
        String directory = getDirectory(type);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String relativePath = directory + "/";
            deleteEntries(table, MediaStore.MediaColumns.RELATIVE_PATH + "=? AND "
                    + MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{relativePath, name});
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            uri = getContentResolver().insert(table, values);
            if (uri == null) {
                throw new IOException("The media store did not take " + name);
            }
            copy(in, getContentResolver().openOutputStream(uri));
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Unable to create " + dir);
            }
            File file = new File(dir, name);
            // Deleting an entry deletes its file too, so the old entry goes before the copy.
            deleteEntries(table, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            copy(in, new FileOutputStream(file));
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            uri = getContentResolver().insert(table, values);
            if (uri == null) {
                throw new IOException("The media store did not take " + file);
            }
        }
        return uri;
    }

    private void deleteEntries(Uri table, String selection, String[] selectionArgs) {
        try (Cursor cursor = getContentResolver().query(table, new String[]{BaseColumns._ID}, selection, selectionArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                getContentResolver().delete(ContentUris.withAppendedId(table, cursor.getLong(0)), null, null);
            }
        }
    }

    private static void copy(InputStream in, OutputStream to) throws IOException {
        try (OutputStream out = to) {
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
