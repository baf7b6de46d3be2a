/*
 * Binds the shared player activity to one playlist manager class: every playlist hook forwards to
 * that manager's static members, so the current playlist is kept by the manager and not by this
 * activity. The download listener, the info callback and the two runnables are new objects built
 * on each call. Each is given this activity, and the item where one is passed. The status text is
 * read straight from trackErrorMessage.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611820570_74303383a2: its own playlist manager and callbacks; they
 * fill the player's info fields.
 */
public class Audioplayer_1611820570_74303383a2 extends AudioplayerActivity {

    /**
     * Returned as-is by getStatusText; as a field it starts null until something assigns it.
     */
    String trackErrorMessage;

    boolean infoDialogShown;

    @Override
    String getPlaylistPrefix() {
        return Audioplayer_1611820570_74303383a2_PlaylistManager.getActionPrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611820570_74303383a2_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611820570_74303383a2_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611820570_74303383a2_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611820570_74303383a2_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1611820570_74303383a2$16(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1611820570_74303383a2$17(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1611820570_74303383a2$18(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new Audioplayer_1611820570_74303383a2$19(this);
    }

    @Override
    String getStatusText() {
        return trackErrorMessage;
    }
}
