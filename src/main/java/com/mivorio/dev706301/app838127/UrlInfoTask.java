package com.mivorio.dev706301.app838127;

/**
 * Track info of a file at a URL. A file has no stream status, so its result is empty.
 */
public class UrlInfoTask extends TrackInfoTask<String> {

    public UrlInfoTask(Listener listener) {
        super(listener);
    }

    @Override
    protected LoadResult doInBackground(String... urls) {
        return LoadResult.empty();
    }
}
