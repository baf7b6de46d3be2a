/*
 * Writes the AudioCacheService map registered under the requested name to the cache file of that
 * name, then broadcasts BROADCAST plus a result word. If no map is registered, nothing is written
 * and the result stays ERROR.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

import java.io.IOException;

/**
 * Writes the map registered under FILENAME to a file of that name; broadcasts SAVED, CANCELLED or
 * ERROR with the request's extras.
 */
public class AudioCacheSaver extends CacheFileService {

    static final String BROADCAST = "com.telteren.fantasyapp.AudioCacheSaver.broadcast.";

    public AudioCacheSaver() {
        super("AudioCacheSaver", true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        AudioCacheMap map = AudioCacheService.getCache(filename);
        String result = "ERROR";
        if (map != null) {
            try {
                writeMap(filename, map);
                // The cancel flag is read only after writing, so a cancelled save may still have
                // written the file; only the reported result differs.
                result = cancelled ? "CANCELLED" : "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        broadcast(BROADCAST + result, intent);
    }
}
