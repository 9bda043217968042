package com.mivorio.dev706301.app838127;

/**
 * Receives a file's tags.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
