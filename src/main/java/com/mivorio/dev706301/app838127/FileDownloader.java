/*
 * Downloads files in the background, one request at a time on the IntentService worker thread, and
 * reports each stage as a local broadcast that copies the request's extras. onHandleIntent passes
 * the source URI and the target path or directory to downloadFile, which resolves the file name,
 * holds a Wi-Fi lock and hands the transfer to Downloader with a ProgressListener. Cancel intents
 * are acted on in onStartCommand on the main thread. They set the service's cancelled flag and the
 * listener's cancelRequested flag, which the worker sees at its next progress callback. Each new
 * request resets the flag and records its URI and timestamp for cancel matching.
 */
package com.mivorio.dev706301.app838127;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Cancels the running download when its FROM_URI and TIMESTAMP extras match it, or whatever is
     * running when FROM_URI is absent.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev706301.app838127.FileDownloader.action.CANCEL";

    /**
     * Request extras: FROM_URI and TO_PATH are required, OVERWRITE defaults to true and TIMESTAMP
     * defaults to 0.
     */
    public final static String PARAM_FROM_URI = "com.mivorio.dev706301.app838127.extra.FROM_URI";
    public final static String PARAM_TO_PATH = "com.mivorio.dev706301.app838127.extra.TO_PATH";
    public final static String PARAM_ACCEPT_HEADER = "com.mivorio.dev706301.app838127.extra.ACCEPT_HEADER";
    public final static String PARAM_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev706301.app838127.extra.UNACCEPTABLE_MIME_TYPES";
    public final static String PARAM_OVERWRITE = "com.mivorio.dev706301.app838127.extra.OVERWRITE";
    public final static String PARAM_TIMESTAMP = "com.mivorio.dev706301.app838127.extra.TIMESTAMP";

    /**
     * Actions of the local broadcasts sent back to the app, each with CATEGORY_DEFAULT and the
     * request's extras.
     */
    public static final String BROADCAST_ERROR = "com.mivorio.dev706301.app838127.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_PROGRESS = "com.mivorio.dev706301.app838127.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_CANCELLED = "com.mivorio.dev706301.app838127.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev706301.app838127.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev706301.app838127.FileDownloader.broadcast.DOWNLOADED";

    public final static String PARAM_ERROR_MESSAGE = "com.mivorio.dev706301.app838127.extra.ERROR_MESSAGE";
    public final static String PARAM_PROGRESS_BYTES = "com.mivorio.dev706301.app838127.extra.PROGRESS_BYTES";
    public final static String PARAM_TOTAL_BYTES = "com.mivorio.dev706301.app838127.extra.TOTAL_BYTES";

    /**
     * Written from the main thread in onStartCommand and onDestroy, read (and reset for each
     * request) on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * URI of the latest request handled; it stays set after that download ends until the next
     * request replaces it.
     */
    private volatile String downloadUri;
    private volatile long timestamp;
    /**
     * Listener of the current download, replaced for each download; onDestroy and matching cancel
     * requests set its cancelRequested flag.
     */
    volatile ProgressListener listener;

    /**
     * Set in onCreate; every send method relies on it.
     */
    LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Lets a running download stop at its next progress callback when the service is
        // destroyed.
        cancelled = true;
        if (listener != null) listener.cancelRequested = true;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(ACTION_CANCEL)) {
                    String param_from_uri = intent.getStringExtra(FileDownloader.PARAM_FROM_URI);
                    long requestTimestamp = intent.getLongExtra(FileDownloader.PARAM_TIMESTAMP, 0);
                    // A cancel only counts if it is not older than the current request, and a
                    // timestamp of 0 on either side skips the check. E.g. with the current request
                    // at 1000, a cancel stamped 900 is rejected, while 1000 or 0 is accepted.
                    boolean validTimestamp = (requestTimestamp == 0
                            || timestamp == 0
                            || requestTimestamp >= timestamp
                    );
                    // A null URI cancels whatever is running, an empty one cancels nothing, and
                    // any other must equal the current downloadUri.
                    if (param_from_uri == null || (
                            param_from_uri.length() > 0
                                    && param_from_uri.equals(downloadUri)
                                    && validTimestamp
                    )) {
                        cancelled = true;
                        if (listener != null) listener.cancelRequested = true;
                        // Reports the current downloadUri with the cancel intent's extras; the URI
                        // is null if no request has been handled yet.
                        this.sendCancelled(this.downloadUri, intent);
                        // Cancel is handled on the main thread in onStartCommand, never queued
                        // behind the running download; the downloads queued after it still run.
                    }
                }
            }
        }
        // Cancel intents also reach the super call, so they are queued and later reach
        // onHandleIntent, which skips them.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_CANCEL.equals(intent.getAction())) return;
        // Reset per request so a cancel aimed at an earlier download does not stop this one.
        this.cancelled = false;
        this.downloadUri = intent.getStringExtra(PARAM_FROM_URI);
        this.timestamp = intent.getLongExtra(PARAM_TIMESTAMP, 0);
        String toPath = intent.getStringExtra(PARAM_TO_PATH);
        String acceptHeader = intent.getStringExtra(PARAM_ACCEPT_HEADER);
        ArrayList<String> array = intent.getStringArrayListExtra(PARAM_UNACCEPTABLE_MIME_TYPES);
        boolean overwrite = intent.getBooleanExtra(PARAM_OVERWRITE, true);
        if (this.downloadUri != null && toPath != null) {
            File outputFile = downloadFile(this.downloadUri, toPath, acceptHeader, array, overwrite, intent);
            // Cancelled is checked first, so a cancelled request reports CANCELLED even when a
            // file was returned; a null file means downloadFile already sent ERROR.
            if (cancelled) this.sendCancelled(this.downloadUri, intent);
            else if (outputFile != null)
                this.sendDownloaded(this.downloadUri, outputFile.getAbsolutePath(), intent);
        } else {
            // A missing URI or target path ends the request with ERROR, and the URI in it may be
            // null.
            this.sendError(this.downloadUri, this.getString(R.string.error_invalid_parameters), intent);
        }
    }

    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent params) {
        if (fromUri != null && toPath != null) {
            File outputFile = new File(toPath);
            // A directory target takes its file name from the URI via URLUtil.guessFileName, e.g.
            // a URI ending in /files/report.pdf gives report.pdf inside that directory.
            if (outputFile.isDirectory()) {
                String outputFileName = URLUtil.guessFileName(fromUri, null, null);

                // This exception is caught neither here nor in onHandleIntent.
                if (outputFileName == null)
                    throw new IllegalArgumentException(this.getString(R.string.unable_to_determine_filename));
                outputFile = new File(outputFile, outputFileName);
            }
            // With overwrite false and the file already present, nothing is fetched and the
            // existing file is returned, so the caller broadcasts DOWNLOADED with no DOWNLOADING
            // before it.
            if (overwrite || !outputFile.exists()) {
                WifiManager wifiManager = null;
                WifiManager.WifiLock wifiLock = null;
                try {
                    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
                        if (wifiLock != null) {
                            // Not reference counted, so the single release in finally frees it.
                            wifiLock.setReferenceCounted(false);
                            try {
                                wifiLock.acquire();
                            } catch (UnsupportedOperationException ex) {
                                ex.printStackTrace();
                            }
                        }

                    }
                    String outputPath = outputFile.getAbsolutePath();
                    this.sendDownloading(fromUri, outputPath, params);
                    // Each download gets a new listener holding a copy of the request intent, so
                    // its progress broadcasts carry the request extras.
                    listener = new ProgressListener(fromUri, new Intent(params));
                    Downloader.download(fromUri, outputFile, acceptHeader, unacceptableMimeTypes, listener);
                    // Returned whenever download returns without an IOException; onHandleIntent
                    // then chooses between DOWNLOADED and CANCELLED from the cancelled flag.
                    return outputFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException becomes an ERROR broadcast carrying its message, and the
                    // method then returns null.
                    this.sendError(fromUri, e.getMessage(), params);
                } finally {
                    // Runs on every exit path, including exceptions, so this call does not leave
                    // the lock held.
                    if (wifiLock != null && wifiLock.isHeld())
                        wifiLock.release();
                }
            } else return outputFile;
        }
        return null;
    }

    /**
     * Passes Downloader's progress on as PROGRESS broadcasts and carries the cancel flag back to
     * it.
     */
    final class ProgressListener implements Downloader.ProgressCallback {

        private long totalBytes;
        private String fromUri;
        private Intent requestIntent;
        volatile boolean cancelRequested;

        ProgressListener(String fromUri, Intent requestIntent) {
            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        @Override
        public final int getChunkSize() {
            // Five percent of the total size, but never below 2 MiB: 100 MiB gives 5 MiB, 10 MiB
            // gives 2 MiB, and an unset or zero total gives 2 MiB.
            return Math.max((int) (0.05 * ((double) totalBytes)), 2 * 1024 * 1024);
        }

        @Override
        public final void setTotalBytes(long bytes) {
            this.totalBytes = bytes;
        }

        @Override
        public final boolean onProgress(long bytes) {
            // Sends no more PROGRESS broadcasts once cancel is requested; returning true tells
            // Downloader the request is cancelled.
            if (!cancelRequested)
                FileDownloader.this.sendProgress(fromUri, bytes, totalBytes, requestIntent);
            return cancelRequested;
        }
    }

    private void sendCancelled(String fromUri, Intent params) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Unlike the other send methods, this one also checks that the given intent has extras
        // before copying them.
        if (params != null && params.getExtras() != null) intent.putExtras(params.getExtras());
        // FROM_URI is put after the copied extras, so it overrides any FROM_URI taken from the
        // request; the other send methods do the same.
        intent.putExtra(PARAM_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendProgress(String fromUri, long progressBytes, long totalBytes, Intent params) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (params != null) intent.putExtras(params.getExtras());
        intent.putExtra(PARAM_FROM_URI, fromUri);
        intent.putExtra(PARAM_PROGRESS_BYTES, progressBytes);
        intent.putExtra(PARAM_TOTAL_BYTES, totalBytes);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendError(String fromUri, String errorMessage, Intent params) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (params != null) intent.putExtras(params.getExtras());
        intent.putExtra(PARAM_FROM_URI, fromUri);
        intent.putExtra(PARAM_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendDownloaded(String fromUri, String toPath, Intent params) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (params != null) intent.putExtras(params.getExtras());
        intent.putExtra(PARAM_FROM_URI, fromUri);
        intent.putExtra(PARAM_TO_PATH, toPath);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendDownloading(String fromUri, String toPath, Intent params) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (params != null) intent.putExtras(params.getExtras());
        intent.putExtra(PARAM_FROM_URI, fromUri);
        intent.putExtra(PARAM_TO_PATH, toPath);
        broadcastManager.sendBroadcast(intent);

    }
}
