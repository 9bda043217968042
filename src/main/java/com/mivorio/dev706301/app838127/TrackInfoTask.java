package com.mivorio.dev706301.app838127;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Base of the track info look-ups: finds a track's information in the background and hands it to
 * the task's callback on the main thread, or runs the failure callback when the look-up gives
 * nothing (null). A cancelled look-up reports nothing.
 */
public abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {

    private final Runnable failed;

    protected TrackInfoTask(Runnable failed) {
        this.failed = failed;
    }

    @Override
    protected void onPostExecute(R result) {
        if (result != null) {
            onFound(result);
        } else {
            onFailed();
            failed.run();
        }
    }

    /** Hands the found information to the task's callback. */
    protected abstract void onFound(R result);

    /** Runs before the failure callback. */
    protected void onFailed() {
    }

    /** The tags (artist, album, year) of the retriever's file, which is then released. */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        try {
            TrackInfo info = new TrackInfo();
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            return info;
        } finally {
            release(retriever);
        }
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
