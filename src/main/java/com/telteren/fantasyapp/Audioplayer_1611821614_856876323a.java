/*
 * Binds the shared player activity to its own playlist manager, supplies its download and
 * track-info callbacks, and maps four player steps onto inherited methods. The playlist hooks
 * forward to static manager methods, so the current playlist lives with that manager. Each factory
 * call returns a new callback bound to this activity and, where given, the item.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611821614_856876323a: its own playlist manager and callbacks;
 * dialog 2 shows the track's location in place of its description.
 */
public class Audioplayer_1611821614_856876323a extends AudioplayerActivity {

    /**
     * Handed out as the status text; null until assigned.
     */
    String lastErrorMessage;

    String infoLocation = "";
    boolean infoReady;

    @Override
    String getPlaylistPrefix() {
        return Audioplayer_1611821614_856876323a_PlaylistManager.getActionPrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611821614_856876323a_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611821614_856876323a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611821614_856876323a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611821614_856876323a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1611821614_856876323a$16(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1611821614_856876323a$17(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1611821614_856876323a$18(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new Audioplayer_1611821614_856876323a$19(this);
    }

    @Override
    String[] getTrackInfoFields() {
        // Mixes inherited info fields with this class's infoLocation, which fills the sixth slot;
        // the array is rebuilt from the current values on every call.
        return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation };
    }

    @Override
    String getStatusText() {
        return lastErrorMessage;
    }

    /**
     * These four only forward to inherited methods under other names, so changing those methods
     * changes what these steps do.
     */
    void handleDownload(AudioItem item, Download download) {
        handleResolvedDownload(item, download);
    }

    void dismissLoading() {
        hideOnScreenmenu();
    }

    void updateDisplay() {
        updateTrackInfo();
    }

    void resetPlayback() {
        refreshDisplay();
    }
}
