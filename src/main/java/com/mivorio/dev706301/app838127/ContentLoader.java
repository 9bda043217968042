package com.mivorio.dev706301.app838127;

/**
 * Looks up a live stream's status.
 */
public interface ContentLoader {

    /** Receives the stream's status, or the failed response and its error code. */
    interface ResultListener {
        void onLoaded(LoadResult result);

        void onError(String response, int errorCode);
    }
}
