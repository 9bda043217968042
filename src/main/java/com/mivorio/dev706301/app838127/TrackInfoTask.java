package com.mivorio.dev706301.app838127;

import android.os.AsyncTask;

/**
 * Base of the track info look-ups: finds a track's information in the background and hands the
 * result to its listener on the main thread.
 */
public abstract class TrackInfoTask<P> extends AsyncTask<P, Void, LoadResult> {

    /** Receives a look-up's result. */
    public interface Listener {
        void onResponse(LoadResult result);
    }

    private final Listener listener;

    protected TrackInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        if (listener != null) {
            listener.onResponse(result);
        }
    }
}
