package com.mivorio.dev706301.app838127;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a bundled asset, a remote file or a live stream, with its texts.
 */
public class AudioItem implements Parcelable {

    /** Where a track comes from; the playlists' track-type strings name these in lower case. */
    public enum TrackType {
        ASSET, URL, STREAM, FEED;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        /** The type a track-type string names; an unknown or missing name is a remote file. */
        public static TrackType fromString(String name) {
            if (name != null) {
                for (TrackType type : values()) {
                    if (type.name().equalsIgnoreCase(name.trim())) {
                        return type;
                    }
                }
            }
            return URL;
        }
    }

    private static final AudioItem EMPTY = new AudioItem(null, null, null, TrackType.URL);

    public String title;
    public String description;
    /** An asset name (relative to the playlist's folder) or a URL. */
    public String uri;
    public String artist;
    public String album;
    public String year;
    public TrackType trackType;

    public AudioItem(String title, String description, String uri, TrackType trackType) {
        this.title = title;
        this.description = description;
        this.uri = uri;
        this.trackType = trackType;
    }

    /** The one item that stands for no track. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** True when both are null or both name the same track. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.matches(b);
    }

    public boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    /** Only a track with a web address has a link worth sharing. */
    public boolean hasShareableUri() {
        return !isAsset() && uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /** Remote files can be downloaded into the cache; assets and live streams can't. */
    public boolean isDownloadable() {
        return trackType == TrackType.URL && hasShareableUri();
    }

    /** The same track: same address and type; false for null. */
    public boolean matches(AudioItem other) {
        return other != null && trackType == other.trackType
                && (uri == null ? other.uri == null : uri.equals(other.uri));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
        out.writeString(uri);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(trackType.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            item.trackType = TrackType.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
