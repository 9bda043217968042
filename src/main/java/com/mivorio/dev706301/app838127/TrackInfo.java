package com.mivorio.dev706301.app838127;

/**
 * A file's tags as the track info dialog shows them.
 */
public class TrackInfo {
    public String artist;
    public String album;
    public String year;
}
