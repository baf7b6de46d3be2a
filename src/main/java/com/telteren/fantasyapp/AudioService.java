/*
 * Plays one local file at a time with a MediaPlayer and keeps the latest playlist in a static
 * field set through onPlaylistLoaded and onPlaylistExpanded. Each PLAY request releases the
 * previous player before starting the next one, and onDestroy releases the last one.
 */
package com.telteren.fantasyapp;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * The playback service: PLAY plays the file of the intent's data. The playlist managers hand it
 * each playlist they load or expand.
 */
public class AudioService extends Service {

    static final String ACTION_PLAY = "com.telteren.fantasyapp.AudioService.action.PLAY";

    /**
     * Static so it can be set without a service instance, and volatile so a write on one thread is
     * seen on others.
     */
    static volatile Playlist playlist;

    MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction()) && intent.getData() != null) {
            // Only the URI's path is used, so a file: URI is expected. Intents without PLAY or
            // without data are ignored.
            play(intent.getData().getPath());
        }
        // The system does not recreate the service with this intent after killing it.
        return START_NOT_STICKY;
    }

    private void play(String path) {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare() is synchronous and runs on the main thread that delivers onStartCommand.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed setDataSource or prepare leaves no half-set player behind.
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
