/*
 * Base for intent services that keep an AudioCacheMap in a private file of the app. readMap and
 * writeMap load and store the map, and broadcast reports a result that carries the request's
 * extras, so listeners can tell which request it answers. Requests run one at a time on the
 * IntentService worker thread, while onDestroy runs on the main thread and raises cancelled for
 * work still in progress.
 */
package com.telteren.fantasyapp;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * What AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater share: the cache map file of a key
 * in the app's files folder, and result broadcasts that carry the request's extras.
 */
abstract class CacheFileService extends IntentService {

    /**
     * Key prefix for extras, the same text that Downloader and FileDownloader use.
     */
    static final String EXTRA = "com.telteren.fantasyapp.extra.";

    /**
     * Set when the service is stopped while a request is being handled.
     */
    volatile boolean cancelled;

    /**
     * True for a service started with startForegroundService.
     */
    private final boolean foreground;

    CacheFileService(String name, boolean foreground) {
        super(name);
        this.foreground = foreground;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Done before super queues the intent, because a service started with
        // startForegroundService must call startForeground within a short time.
        if (foreground) {
            startForeground(R.id.audio_cache_file_notification,
                    new NotificationCompat.Builder(this, "audio_cache")
                            .setContentTitle(getString(R.string.app_name))
                            .setSmallIcon(android.R.drawable.stat_notify_sync)
                            .build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    final void broadcast(String action, Intent request) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // getExtras is null for a request without extras, so the copy is skipped then.
        if (request.getExtras() != null) {
            intent.putExtras(request.getExtras());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * A missing file throws FileNotFoundException.
     */
    final AudioCacheMap readMap(String filename) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
        try {
            return AudioCacheMap.readFrom(in);
        } finally {
            in.close();
        }
    }

    /**
     * Written beside the file and renamed over it, so a failed write keeps the old file.
     */
    final void writeMap(String filename, AudioCacheMap map) throws IOException {
        // openFileOutput takes a bare name, so only the name of the .part file is passed; it lands
        // in the same folder as the map.
        File part = getFileStreamPath(filename + ".part");
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                openFileOutput(part.getName(), MODE_PRIVATE)));
        try {
            map.writeTo(out);
        } finally {
            out.close();
        }
        // Reached only after the stream is closed; an exception from writeTo skips the rename and
        // leaves the old map in place.
        if (!part.renameTo(getFileStreamPath(filename))) {
            throw new IOException("cannot replace " + filename);
        }
    }

    @Override
    public void onDestroy() {
        // Set before super so that a request still running on the worker thread can see it; the
        // field is volatile so that this write is visible across threads.
        cancelled = true;
        super.onDestroy();
    }
}
