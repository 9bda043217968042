package com.mivorio.dev706301.app838127;

import android.content.Context;

/**
 * The listener's podcast settings.
 */
public class PodcastPreferences {

    /** Episodes are streamed; streaming is the only playback type there is. */
    public static PlaybackType getPlaybackType(Context context) {
        return PlaybackType.STREAM;
    }
}
