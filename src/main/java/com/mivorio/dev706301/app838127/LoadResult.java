package com.mivorio.dev706301.app838127;

/**
 * A live stream's status, as its server's status page (Shoutcast 7.html) gives it: listeners,
 * status (not 0 when the stream is online), bitrate and the song now playing.
 */
public class LoadResult {

    private static final LoadResult EMPTY = new LoadResult();

    public int currentListeners;
    public int status;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    public String songTitle;

    /** The one result that stands for no status (callers compare with it by identity). */
    public static LoadResult empty() {
        return EMPTY;
    }

    /** The song title, "" when there is none. */
    public String getSongTitle() {
        return songTitle != null ? songTitle : "";
    }
}
