package com.mivorio.dev706301.app838127;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A live stream's status from its server's status page (Shoutcast's 7.html, whose body is
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title").
 * A page that can't be had or read reports the stream's address and an error code, then fails the
 * look-up.
 */
public class StreamInfoTask extends TrackInfoTask<String, LoadResult> {

    /** The server answered with an error: the stream has no status page. */
    static final int ERROR_NO_STATUS_PAGE = -1;
    /** The server could not be reached or read (it may answer later). */
    static final int ERROR_UNREACHABLE = -2;
    /** The page is not a status page. */
    static final int ERROR_BAD_HTML = -3;

    private static final int TIMEOUT_MILLIS = 10000;
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final ContentLoader.ResultListener listener;
    private String url;
    private int errorCode;

    public StreamInfoTask(ContentLoader.ResultListener listener, Runnable failed) {
        super(failed);
        this.listener = listener;
    }

    @Override
    protected LoadResult doInBackground(String... urls) {
        url = urls[0];
        try {
            URL stream = new URL(url);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // A Shoutcast server sends the page, not the stream, only to a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    errorCode = ERROR_NO_STATUS_PAGE;
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                        bytes.write(buffer, 0, n);
                    }
                    LoadResult result = parse(bytes.toString("UTF-8"));
                    if (result == null) {
                        errorCode = ERROR_BAD_HTML;
                    }
                    return result;
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            errorCode = ERROR_UNREACHABLE;
            return null;
        }
    }

    @Override
    protected void onFound(LoadResult result) {
        listener.onLoaded(result);
    }

    @Override
    protected void onFailed() {
        listener.onError(url, errorCode);
    }

    /** The status in the page's body, or null when the body holds none. */
    private static LoadResult parse(String html) {
        Matcher body = BODY.matcher(html);
        if (!body.find()) {
            return null;
        }
        String[] fields = body.group(1).split(",", 7);
        if (fields.length < 6) {
            return null;
        }
        try {
            LoadResult result = new LoadResult();
            result.currentListeners = Integer.parseInt(fields[0].trim());
            result.status = Integer.parseInt(fields[1].trim());
            result.peakListeners = Integer.parseInt(fields[2].trim());
            result.maxListeners = Integer.parseInt(fields[3].trim());
            result.uniqueListeners = Integer.parseInt(fields[4].trim());
            result.bitrate = Integer.parseInt(fields[5].trim());
            result.songTitle = fields.length > 6 ? fields[6].trim() : "";
            return result;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
