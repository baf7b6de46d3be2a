/*
 * Requests queue on the IntentService worker thread and are handled one by one in onHandleIntent,
 * which streams the HTTP body into a .part file and renames it onto TO_PATH only when it is
 * complete. Cancels skip the queue: onStartCommand runs on the main thread and stores a cancel
 * time at once, and the worker compares it with each request's TIMESTAMP before connecting, for
 * every chunk read and after the loop. Every outcome is a local broadcast built by result.
 */
package com.telteren.fantasyapp;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time. Broadcasts DOWNLOADING,
 * PROGRESS, DOWNLOADED, CANCELLED or ERROR, each with the request's extras. The CANCEL action
 * stops the downloads of its FROM_URI requested before it, also a running one.
 */
public class FileDownloader extends IntentService {

    static final String ACTION_CANCEL = "com.telteren.fantasyapp.FileDownloader.action.CANCEL";

    static final String BROADCAST = "com.telteren.fantasyapp.FileDownloader.broadcast.";

    private static final String EXTRA = "com.telteren.fantasyapp.extra.";

    private static final long PROGRESS_INTERVAL_MILLIS = 250;

    /**
     * The time of the last cancel of each URI.
     */
    private final Map<String, Long> cancels = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here on the main thread rather than in the queue, so a download already running
        // sees the cancel at its next chunk.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
            if (fromUri != null) {
                // Without TIMESTAMP the cancel counts from now; a later cancel for the URI
                // replaces the earlier time.
                cancels.put(fromUri, intent.getLongExtra(EXTRA + "TIMESTAMP", System.currentTimeMillis()));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isCancelled(String fromUri, Intent request) {
        Long cancelledAt = cancels.get(fromUri);
        // A request is cancelled when its URI's cancel time is at or after its own TIMESTAMP. For
        // example, a request at 1000 with a cancel at 1500 is cancelled, while a new request at
        // 2000 runs. A request without TIMESTAMP reads 0, so any recorded cancel for its URI stops
        // it.
        return cancelledAt != null && cancelledAt >= request.getLongExtra(EXTRA + "TIMESTAMP", 0L);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents were already recorded in onStartCommand, so nothing is left to do; a null
        // intent carries no request.
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        if (isCancelled(fromUri, intent)) {
            broadcast("CANCELLED", intent, null);
            return;
        }
        File target = new File(toPath);
        File part = new File(toPath + ".part");
        HttpURLConnection connection = null;
        try {
            broadcast("DOWNLOADING", intent, null);
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any status but 200 fails; for example, a 404 gives the ERROR message "HTTP 404
                // Not Found".
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (type != null && refused != null
                    && refused.contains(type.split(";")[0].trim().toLowerCase())) {
                throw new IOException("unacceptable content type " + type);
            }
            if (target.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
                throw new IOException(toPath + " exists");
            }
            // getContentLength returns -1 when the length is unknown, and that value goes out as
            // TOTAL_BYTES.
            long total = connection.getContentLength();
            long done = 0;
            long lastProgress = System.currentTimeMillis();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Checked before writing, so a cancelled chunk is never written; the break
                    // still closes both streams.
                    if (isCancelled(fromUri, intent)) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // Throttles PROGRESS to at most one broadcast per 250 ms: chunks read 100, 200
                    // and 300 ms after the start send only one, at 300.
                    if (now - lastProgress >= PROGRESS_INTERVAL_MILLIS) {
                        lastProgress = now;
                        progress(intent, done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (isCancelled(fromUri, intent)) {
                part.delete();
                broadcast("CANCELLED", intent, null);
                return;
            }
            // Always sent, so listeners see the final byte count even when the last interval was
            // shorter than 250 ms.
            progress(intent, done, total);
            if (!part.renameTo(target)) {
                throw new IOException("cannot write " + toPath);
            }
            broadcast("DOWNLOADED", intent, null);
        } catch (IOException | RuntimeException e) {
            part.delete();
            // Exceptions without a message fall back to toString, so ERROR_MESSAGE is always set.
            broadcast("ERROR", intent, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void progress(Intent request, long done, long total) {
        Intent intent = result("PROGRESS", request);
        intent.putExtra(EXTRA + "PROGRESS_BYTES", done);
        intent.putExtra(EXTRA + "TOTAL_BYTES", total);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcast(String result, Intent request, String errorMessage) {
        Intent intent = result(result, request);
        if (errorMessage != null) {
            intent.putExtra(EXTRA + "ERROR_MESSAGE", errorMessage);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private static Intent result(String result, Intent request) {
        Intent intent = new Intent(BROADCAST + result);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carrying FROM_URI and the other request extras lets receivers such as Downloader match
        // the result to its request.
        intent.putExtras(request.getExtras());
        return intent;
    }
}
