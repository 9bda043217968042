package com.mivorio.dev706301.app838127;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * A player's list of tracks with its cursor (the current index), its play order (sequential or
 * shuffled), its repeat mode and the feed metadata the playlist managers copy.
 */
public class Playlist {

    public enum RepeatMode {OFF, ONE_TRACK, ALL_TRACKS}

    public enum ShuffleMode {SEQUENTIAL, SHUFFLE}

    /** How a playlist is kept up to date. */
    public enum UpdateMode {AUTOMATIC}

    /** Why the cursor moves on: a user's request, or the end of the current track. */
    public enum AdvanceMode {MANUAL, COMPLETED}

    public String id;
    /** The class of the screen that owns the playlist. */
    public String className;
    /** The asset folder of the tracks that are assets. */
    public String folder;
    public String name;
    public String title;
    public String subtitle;
    public String author;
    public String album;
    public String description;
    public String imageUrl;
    public String link;
    public String category;
    public UpdateMode updateMode = UpdateMode.AUTOMATIC;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public AudioService.State playerState = AudioService.State.Stopped;

    private final List<AudioItem> items = new ArrayList<>();
    /** The shuffled play order: the item indexes in the order they play under SHUFFLE. */
    private int[] order = new int[0];
    /** True once order holds a shuffled order. */
    private boolean shuffled;
    private int currentIndex = -1;

    /** True when one of the track types is an expandable entry (a feed). */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesRes);
        String[] files = res.getStringArray(filesRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.TrackType.fromString(types[i]) == AudioItem.TrackType.FEED) {
                return true;
            }
        }
        return false;
    }

    /** Called before playlists are matched; matching needs no shared state to be prepared here. */
    public static void syncState() {
    }

    public int size() {
        return items.size();
    }

    /** The item at index, or null for an index out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** The current index, -1 when there is none. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** Moves the cursor to the track before the current one in play order; returns the new index. */
    public int previous() {
        int[] order = playOrder();
        if (order.length == 0) {
            return -1;
        }
        int pos = positionInOrder(order, currentIndex) - 1;
        if (pos < 0) {
            pos = repeatMode == RepeatMode.ALL_TRACKS ? order.length - 1 : 0;
        }
        currentIndex = order[pos];
        return currentIndex;
    }

    /**
     * Moves the cursor to the next track in play order and returns its index. A track that ended
     * repeats under ONE_TRACK; past the last track the order starts again under ALL_TRACKS, and
     * otherwise there is no next track (-1, the cursor stays).
     */
    public int next(AdvanceMode mode) {
        int[] order = playOrder();
        if (order.length == 0) {
            return -1;
        }
        if (mode == AdvanceMode.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return currentIndex;
        }
        int pos = currentIndex == -1 ? 0 : positionInOrder(order, currentIndex) + 1;
        if (pos >= order.length) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return -1;
            }
            pos = 0;
        }
        currentIndex = order[pos];
        return currentIndex;
    }

    /** Makes a new random play order. */
    public void shuffle() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes);
        for (int i = 0; i < order.length; i++) {
            order[i] = indexes.get(i);
        }
        shuffled = true;
    }

    public boolean hasSameOrder(Playlist other) {
        return other != null && Arrays.equals(order, other.order);
    }

    /** The same tracks in the same places (null-safe). */
    public boolean isSameList(Playlist other) {
        if (other == null || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).matches(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** The very same playlist object. */
    public boolean matches(Object other) {
        return this == other;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (uri != null && uri.equals(items.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /** List order under SEQUENTIAL; under SHUFFLE the shuffled order, made when the list has none yet. */
    private int[] playOrder() {
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            if (!shuffled) {
                shuffle();
            }
            return order;
        }
        int[] sequential = new int[items.size()];
        for (int i = 0; i < sequential.length; i++) {
            sequential[i] = i;
        }
        return sequential;
    }

    private static int positionInOrder(int[] order, int index) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == index) {
                return i;
            }
        }
        return -1;
    }

    private void setItems(List<AudioItem> newItems) {
        items.clear();
        items.addAll(newItems);
        order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        shuffled = false;
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            shuffle();
        }
    }

    /** A piece of work that another thread may cancel by setting state to CANCELLED. */
    abstract static class Job {

        public enum State {PENDING, RUNNING, DONE, FAILED, CANCELLED}

        public volatile State state = State.PENDING;

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }
    }

    /**
     * Builds a playlist from the parallel arrays of track files, titles, descriptions and types,
     * expanding each feed entry (a podcast feed, a bundled asset in the playlist's folder or a web
     * address) into its episodes and taking the feed's channel metadata. addTracks and build may
     * run on a worker thread; cancel() stops them from another thread.
     */
    public static class PlaylistExpander extends Job {

        /** The app's assets, for feeds bundled as assets; the managers build their expanders without a context. */
        private static volatile AssetManager assets;

        public String id;
        /** The class of the screen that owns the playlist. */
        public String className;
        public UpdateMode updateMode = UpdateMode.AUTOMATIC;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String name;
        public String title;
        public String subtitle;
        public String author;
        public String album;
        public String description;
        public String imageUrl;
        public String link;
        public String category;

        private final List<AudioItem> tracks = new ArrayList<>();
        private volatile HttpURLConnection connection;

        public PlaylistExpander(Context context) {
            assets = context.getApplicationContext().getAssets();
        }

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Adds the tracks that the four array resources describe. */
        public PlaylistExpander addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources res = context.getResources();
            return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                    res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
        }

        /**
         * Adds one track per file, or a feed's episodes in the place of a feed entry; a missing
         * title, description or type is left empty (a URL). A feed that can't be read fails the
         * expansion.
         */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            if (state == State.PENDING) {
                state = State.RUNNING;
            }
            for (int i = 0; i < files.length && state == State.RUNNING; i++) {
                AudioItem.TrackType type = AudioItem.TrackType.fromString(i < types.length ? types[i] : null);
                if (type == AudioItem.TrackType.FEED) {
                    addFeed(files[i]);
                } else {
                    tracks.add(new AudioItem(i < titles.length ? titles[i] : null,
                            i < descriptions.length ? descriptions[i] : null, files[i], type));
                }
            }
            return this;
        }

        private void addFeed(String location) {
            try (InputStream in = openFeed(location)) {
                readFeed(in, location);
            } catch (IOException | XmlPullParserException | RuntimeException e) {
                // A fetch disconnected by cancel() may also end in a RuntimeException.
                if (state == State.RUNNING) {
                    e.printStackTrace();
                    state = State.FAILED;
                }
            } finally {
                connection = null;
            }
        }

        /** A web address is fetched; anything else is an asset in the playlist's folder. */
        private InputStream openFeed(String location) throws IOException {
            if (location.startsWith("http://") || location.startsWith("https://")) {
                connection = (HttpURLConnection) new URL(location).openConnection();
                return connection.getInputStream();
            }
            if (assets == null) {
                throw new FileNotFoundException(location);
            }
            return assets.open(id + "/" + location);
        }

        /**
         * Reads an RSS feed: the channel's title, link, description, category, image and iTunes
         * subtitle, author, image and category go to the playlist; each item with an enclosure
         * becomes a track. An enclosure's address is taken relative to the feed's, so a bundled feed
         * names its episodes as assets beside it.
         */
        private void readFeed(InputStream in, String location) throws IOException, XmlPullParserException {
            XmlPullParser parser = Xml.newPullParser();
            // Names keep their prefixes (itunes:author).
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            Deque<String> open = new ArrayDeque<>();
            AudioItem episode = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && state == State.RUNNING;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    String key = open.peek() + "/" + name;
                    if ("item".equals(name)) {
                        episode = new AudioItem(null, null, null, AudioItem.TrackType.URL);
                    } else if ("enclosure".equals(name) && episode != null && parser.getAttributeValue(null, "url") != null) {
                        String uri = URI.create(location).resolve(parser.getAttributeValue(null, "url").trim()).toString();
                        episode.uri = uri;
                        episode.trackType = uri.startsWith("http://") || uri.startsWith("https://")
                                ? AudioItem.TrackType.URL : AudioItem.TrackType.ASSET;
                    } else if ("channel/itunes:image".equals(key)) {
                        imageUrl = parser.getAttributeValue(null, "href");
                    } else if ("channel/itunes:category".equals(key)) {
                        category = parser.getAttributeValue(null, "text");
                    }
                    switch (key) {
                        case "channel/title": title = parser.nextText().trim(); break;
                        case "channel/link": link = parser.nextText().trim(); break;
                        case "channel/description": description = parser.nextText().trim(); break;
                        case "channel/category": category = parser.nextText().trim(); break;
                        case "channel/itunes:subtitle": subtitle = parser.nextText().trim(); break;
                        case "channel/itunes:author": author = parser.nextText().trim(); break;
                        case "image/url": imageUrl = parser.nextText().trim(); break;
                        case "item/title": episode.title = parser.nextText().trim(); break;
                        case "item/description": episode.description = parser.nextText().trim(); break;
                        default: open.push(name);
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(open.pop())) {
                    if (episode.uri != null) {
                        tracks.add(episode);
                    }
                    episode = null;
                }
            }
        }

        /** The playlist, or null when cancelled or when a feed couldn't be read. */
        public Playlist build() {
            if (state == State.CANCELLED || state == State.FAILED) {
                return null;
            }
            state = State.RUNNING;
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.folder = id;
            playlist.className = className;
            playlist.name = name;
            playlist.title = title;
            playlist.subtitle = subtitle;
            playlist.author = author;
            playlist.album = album;
            playlist.description = description;
            playlist.imageUrl = imageUrl;
            playlist.link = link;
            playlist.category = category;
            playlist.updateMode = updateMode;
            playlist.repeatMode = repeatMode;
            playlist.shuffleMode = shuffleMode;
            playlist.setItems(tracks);
            if (state == State.CANCELLED) {
                return null;
            }
            state = State.DONE;
            return playlist;
        }

        /** Stops the expansion, also a feed being fetched. */
        public void cancel() {
            state = State.CANCELLED;
            HttpURLConnection fetching = connection;
            if (fetching != null) {
                fetching.disconnect();
            }
        }
    }

    /**
     * Saves a playlist to, and loads it from, a JSON file in the app's files, with the time it was
     * saved. Setting state to CANCELLED from another thread drops a load in progress.
     */
    public static class PlaylistFile extends Job {

        /** When the file was saved, in milliseconds since the epoch. */
        public long timestamp;
        private Playlist playlist;

        public PlaylistFile() {
        }

        public PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Reads the file; a missing file throws FileNotFoundException. */
        public void load(Context context, String fileName) throws IOException {
            state = State.RUNNING;
            try (InputStream in = context.openFileInput(fileName)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1 && state != State.CANCELLED; ) {
                    bytes.write(buffer, 0, n);
                }
                if (state == State.CANCELLED) {
                    return;
                }
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                timestamp = json.getLong("timestamp");
                playlist = fromJson(json.getJSONObject("playlist"));
                state = State.DONE;
            } catch (FileNotFoundException e) {
                state = State.FAILED;
                throw e;
            } catch (IOException | JSONException | IllegalArgumentException e) {
                state = State.FAILED;
                throw new IOException("Unreadable playlist file " + fileName, e);
            }
        }

        /** Writes the playlist with the current time. */
        public void save(Context context, String fileName) throws IOException {
            state = State.RUNNING;
            try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                timestamp = System.currentTimeMillis();
                JSONObject json = new JSONObject();
                json.put("timestamp", timestamp);
                json.put("playlist", toJson(playlist));
                out.write(json.toString().getBytes("UTF-8"));
                state = State.DONE;
            } catch (IOException | JSONException e) {
                state = State.FAILED;
                throw new IOException("Unable to save playlist file " + fileName, e);
            }
        }

        /** The playlist that load read. */
        public Playlist toPlaylist(Context context) {
            return playlist;
        }

        public boolean hasFailed() {
            return state == State.FAILED;
        }

        private static final String[] TEXT_FIELDS = {"id", "className", "folder", "name", "title", "subtitle", "author",
                "album", "description", "imageUrl", "link", "category"};

        private static JSONObject toJson(Playlist p) throws JSONException {
            JSONObject json = new JSONObject();
            String[] values = {p.id, p.className, p.folder, p.name, p.title, p.subtitle, p.author, p.album, p.description,
                    p.imageUrl, p.link, p.category};
            for (int i = 0; i < TEXT_FIELDS.length; i++) {
                json.put(TEXT_FIELDS[i], values[i]);
            }
            json.put("repeatMode", p.repeatMode.name());
            json.put("shuffleMode", p.shuffleMode.name());
            json.put("currentIndex", p.currentIndex);
            JSONArray tracks = new JSONArray();
            for (AudioItem item : p.items) {
                tracks.put(new JSONObject().put("title", item.title).put("description", item.description)
                        .put("uri", item.uri).put("artist", item.artist).put("album", item.album)
                        .put("year", item.year).put("trackType", item.trackType.name()));
            }
            json.put("tracks", tracks);
            return json;
        }

        private static Playlist fromJson(JSONObject json) throws JSONException {
            Playlist p = new Playlist();
            p.id = json.optString("id", null);
            p.className = json.optString("className", null);
            p.folder = json.optString("folder", null);
            p.name = json.optString("name", null);
            p.title = json.optString("title", null);
            p.subtitle = json.optString("subtitle", null);
            p.author = json.optString("author", null);
            p.album = json.optString("album", null);
            p.description = json.optString("description", null);
            p.imageUrl = json.optString("imageUrl", null);
            p.link = json.optString("link", null);
            p.category = json.optString("category", null);
            p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
            List<AudioItem> items = new ArrayList<>();
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject t = tracks.getJSONObject(i);
                AudioItem item = new AudioItem(t.optString("title", null), t.optString("description", null),
                        t.optString("uri", null), AudioItem.TrackType.valueOf(t.getString("trackType")));
                item.artist = t.optString("artist", null);
                item.album = t.optString("album", null);
                item.year = t.optString("year", null);
                items.add(item);
            }
            p.setItems(items);
            p.setCurrentIndex(json.optInt("currentIndex", -1));
            return p;
        }
    }
}
