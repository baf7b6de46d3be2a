package com.telteren.fantasyapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service. The playlist managers hand it each playlist they load, and the playlist
 * an expansion started from.
 */
public class AudioService extends Service {

    static volatile Playlist playlist;

    static volatile Playlist previousPlaylist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist previous) {
        previousPlaylist = previous;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
