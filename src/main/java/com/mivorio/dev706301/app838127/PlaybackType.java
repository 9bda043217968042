package com.mivorio.dev706301.app838127;

/**
 * How podcast episodes are played (PodcastPreferences).
 */
public enum PlaybackType {STREAM}
