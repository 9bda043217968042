package com.mivorio.dev706301.app838127;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Downloads one URL over HTTP into a file. The data goes to the file's ".part" sibling first and
 * is renamed once complete, so a cancelled or failed download never leaves a file that looks
 * cached.
 */
public class Downloader {

    public static final String PART_SUFFIX = ".part";

    private static final int TIMEOUT_MILLIS = 30000;

    public interface ProgressCallback {
        /** Bytes between two onProgress calls. */
        int getChunkSize();

        /** The length the server announced, -1 when unknown. */
        void setTotalBytes(long aTotalBytes);

        /** Returns true to stop the download. */
        boolean onProgress(long aBytesSoFar);
    }

    private Downloader() { }

    /**
     * Throws IOException on a failed connection, an HTTP status other than 2xx, a response whose
     * MIME type is in aUnacceptableMimeTypes, or a failed write. When the callback asks to stop,
     * the partial data is deleted and the method returns.
     */
    public static void download(String aFromUri, File aToFile, String aAcceptHeader, Collection<String> aUnacceptableMimeTypes,
                                ProgressCallback aCallback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(aFromUri).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        if (aAcceptHeader != null && aAcceptHeader.length() > 0) connection.setRequestProperty("Accept", aAcceptHeader);
        File partFile = new File(aToFile.getPath() + PART_SUFFIX);
        boolean complete = false;
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + ": " + aFromUri);
            }
            String contentType = connection.getContentType();
            if (contentType != null && aUnacceptableMimeTypes != null) {
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                for (String unacceptable : aUnacceptableMimeTypes) {
                    if (mimeType.equals(unacceptable.toLowerCase(Locale.US))) {
                        throw new IOException("Unacceptable content type " + mimeType + ": " + aFromUri);
                    }
                }
            }
            long total = connection.getContentLengthLong();
            if (aCallback != null) aCallback.setTotalBytes(total);
            File dir = aToFile.getParentFile();
            if (dir != null) dir.mkdirs();
            long bytesSoFar = 0;
            long nextReport = aCallback != null ? aCallback.getChunkSize() : Long.MAX_VALUE;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    bytesSoFar += count;
                    if (bytesSoFar >= nextReport) {
                        if (aCallback.onProgress(bytesSoFar)) return;
                        nextReport = bytesSoFar + aCallback.getChunkSize();
                    }
                }
            }
            if (total >= 0 && bytesSoFar < total) {
                throw new IOException("Download ended after " + bytesSoFar + " of " + total + " bytes: " + aFromUri);
            }
            if (aCallback != null && aCallback.onProgress(bytesSoFar)) return;
            if (aToFile.exists()) aToFile.delete();
            if (!partFile.renameTo(aToFile)) throw new IOException("Unable to write " + aToFile.getPath());
            complete = true;
        } finally {
            connection.disconnect();
            if (!complete) partFile.delete();
        }
    }
}
