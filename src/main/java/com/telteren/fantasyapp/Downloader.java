/*
 * Requests are recorded in listeners, keyed by URI, and are either sent to the bound
 * AudioCacheService at once or parked in waiting until the connection arrives. Success and failure
 * come back as local broadcasts: the receiver removes the URI's listener and calls it once, so a
 * request gets at most one answer and later broadcasts for that URI are ignored until a new
 * request. A refusal from the service is answered at once with code -3.
 */
package com.telteren.fantasyapp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's link to AudioCacheService: starts and binds it, asks it to download a track, and
 * turns its broadcasts for that track into the track's listener calls.
 */
final class Downloader {

    interface DownloadListener {
        void onDownloaded(Download download);

        /**
         * code -1: the download failed; -3: the cache cannot download now (offline); -2: the
         * download was cancelled.
         */
        void onError(String message, int code);
    }

    private static final String EXTRA = "com.telteren.fantasyapp.extra.";

    private final Context context;

    /**
     * One pending listener per URI; it is removed when its result or refusal is delivered.
     */
    private final Map<String, DownloadListener> listeners = new HashMap<>();

    /**
     * URIs asked for before the service connected, each kept once.
     */
    private final List<String> waiting = new ArrayList<>();

    private AudioCacheService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @SuppressWarnings("unchecked")
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // service is set before the loop, so a listener that requests again from onError goes
            // straight to start instead of changing waiting during the iteration.
            service = ((ServiceBinder<AudioCacheService>) binder).getService();
            for (String fromUri : waiting) {
                start(fromUri);
            }
            waiting.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
            // Removing first means a second broadcast for the same URI finds no listener and is
            // dropped.
            DownloadListener listener = listeners.remove(fromUri);
            if (listener == null) {
                return;
            }
            if (action.endsWith(".ERROR")) {
                listener.onError(intent.getStringExtra(EXTRA + "ERROR_MESSAGE"), -1);
            } else if (action.endsWith(".CANCELLED")) {
                listener.onError(context.getString(R.string.download_cancelled), -2);
            } else {
                listener.onDownloaded(new Download(fromUri, intent.getStringExtra(EXTRA + "TO_PATH")));
            }
        }
    };

    Downloader(Context context) {
        this.context = context;
        // Only final outcomes are registered, so FileDownloader's DOWNLOADING and PROGRESS
        // broadcasts never reach this receiver.
        IntentFilter filter = new IntentFilter("com.telteren.fantasyapp.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.telteren.fantasyapp.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addAction(FileDownloader.BROADCAST + "ERROR");
        filter.addAction(FileDownloader.BROADCAST + "CANCELLED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // Starting the service as well as binding it keeps the service alive after release unbinds
        // it, until it is stopped.
        context.startService(new Intent("com.telteren.fantasyapp.AudioCache.action.START", null,
                context, AudioCacheService.class));
        context.bindService(new Intent(context, AudioCacheService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * A new request for a track replaces the listener of an earlier one.
     */
    void download(String fromUri, DownloadListener listener) {
        listeners.put(fromUri, listener);
        if (service != null) {
            start(fromUri);
        } else if (!waiting.contains(fromUri)) {
            waiting.add(fromUri);
        }
    }

    private void start(String fromUri) {
        // A false return fails the request with code -3 and drops its listener.
        if (!service.download(fromUri)) {
            DownloadListener listener = listeners.remove(fromUri);
            if (listener != null) {
                listener.onError(context.getString(R.string.cannot_download_now), -3);
            }
        }
    }

    /**
     * The bound cache, or null until it is connected.
     */
    AudioCacheService getService() {
        return service;
    }

    /**
     * Pending listeners get no call after this.
     */
    void release() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        context.unbindService(connection);
    }
}
