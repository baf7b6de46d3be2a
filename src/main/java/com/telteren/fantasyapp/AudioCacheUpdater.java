/*
 * Marks one URI as downloaded in a saved audio cache and writes the whole map back to its file. It
 * prefers the map registered with AudioCacheService, so the in-memory cache and the file stay in
 * step. Failing that, it reads the file, and if there is no file it starts from an empty map,
 * which is written but not registered. Any other action is ignored with no broadcast.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED records a download that finished for the cache saved under
 * AUDIO_CACHE_FILENAME (KEY the URI, PATH the file) in that cache's map and file; broadcasts
 * SAVED, CANCELLED or ERROR with the request's extras.
 */
public class AudioCacheUpdater extends CacheFileService {

    static final String BROADCAST = "com.telteren.fantasyapp.AudioCacheUpdater.broadcast.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater", true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"com.telteren.fantasyapp.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA + "KEY");
        String path = intent.getStringExtra(EXTRA + "PATH");
        String result = "ERROR";
        try {
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (map == null) {
                try {
                    map = readMap(filename);
                } catch (FileNotFoundException e) {
                    // A missing file is not an error here; the new entry becomes the first one of
                    // a fresh map.
                    map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                }
            }
            // Filename, flag and status are set in this order. setStatus may fire the map's status
            // callback, so listeners see an item that is already complete.
            map.setFilename(key, AudioCacheService.fileNameOf(path));
            map.setDownloaded(key, true);
            map.setStatus(key, CacheItem.Status.DOWNLOADED);
            writeMap(filename, map);
            // As in AudioCacheSaver, the file is written before the cancel flag is read.
            result = cancelled ? "CANCELLED" : "SAVED";
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        broadcast(BROADCAST + result, intent);
    }
}
