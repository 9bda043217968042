package com.mivorio.dev706301.app838127;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * The tags of a file, at a URL or a path, read through MediaMetadataRetriever. A file that can't
 * be read fails the look-up.
 */
public class UrlInfoTask extends TrackInfoTask<String, TrackInfo> {

    private final TrackInfoListener listener;

    public UrlInfoTask(TrackInfoListener listener, Runnable failed) {
        super(failed);
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(urls[0], new HashMap<String, String>());
        } catch (RuntimeException e) {
            release(retriever);
            return null;
        }
        return readTags(retriever);
    }

    @Override
    protected void onFound(TrackInfo info) {
        listener.onTrackInfo(info);
    }
}
