package com.mivorio.dev706301.app838127;

/**
 * Looks up a live stream's status.
 */
public interface ContentLoader {

    /**
     * Receives the stream's status, or the address whose status page failed and the error code
     * (StreamInfoTask's ERROR_*: -1 no status page, -2 unreachable, -3 not a status page).
     */
    interface ResultListener {
        void onLoaded(LoadResult result);

        void onError(String response, int errorCode);
    }
}
