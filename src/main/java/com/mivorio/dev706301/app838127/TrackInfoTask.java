package com.mivorio.dev706301.app838127;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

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

    /** A file's tags look-up: hands the found tags to its listener. */
    abstract static class TagsTask<P> extends TrackInfoTask<P, TrackInfo> {

        private final TrackInfoListener listener;

        TagsTask(TrackInfoListener listener, Runnable failed) {
            super(failed);
            this.listener = listener;
        }

        @Override
        protected void onFound(TrackInfo info) {
            listener.onTrackInfo(info);
        }

        /**
         * The tags (artist, album, year) of a file, the asset's when one is given, else the one
         * at the URL or path; null when it can't be read.
         */
        static TrackInfo readTags(String url, AssetFileDescriptor asset) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (asset != null) {
                    retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                } else {
                    retriever.setDataSource(url, new HashMap<String, String>());
                }
                TrackInfo info = new TrackInfo();
                info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                return info;
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
