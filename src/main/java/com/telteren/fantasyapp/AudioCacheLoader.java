/*
 * Loads a saved audio cache map from the file named in the request and registers it with
 * AudioCacheService under that same name. It then reports the outcome as a broadcast whose action
 * is BROADCAST plus one result word. A cancelled load still reads the file, but it registers
 * nothing.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map saved under FILENAME and registers it under that key; broadcasts LOADED,
 * FILE_NOT_FOUND, CANCELLED or ERROR with the request's extras.
 */
public class AudioCacheLoader extends CacheFileService {

    static final String BROADCAST = "com.telteren.fantasyapp.AudioCacheLoader.broadcast.";

    public AudioCacheLoader() {
        super("AudioCacheLoader", false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        String result;
        try {
            AudioCacheMap map = readMap(filename);
            if (cancelled) {
                result = "CANCELLED";
            } else {
                AudioCacheService.registerCache(filename, map);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            // A missing file is reported apart from other read failures. This catch must stay
            // before the IOException one, because FileNotFoundException is a subclass of
            // IOException.
            result = "FILE_NOT_FOUND";
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        broadcast(BROADCAST + result, intent);
    }
}
