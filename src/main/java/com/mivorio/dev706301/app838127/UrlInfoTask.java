package com.mivorio.dev706301.app838127;

/**
 * The tags of a file, at a URL or a path, read through MediaMetadataRetriever. A file that can't
 * be read fails the look-up.
 */
public class UrlInfoTask extends TrackInfoTask.TagsTask<String> {

    public UrlInfoTask(TrackInfoListener listener, Runnable failed) {
        super(listener, failed);
    }

    @Override
    protected TrackInfo doInBackground(String... urls) {
        return readTags(urls[0], null);
    }
}
