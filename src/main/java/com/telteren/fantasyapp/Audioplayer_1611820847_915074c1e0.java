/*
 * Ties the shared player activity to the playlist manager of the same build. Load intents carry a
 * max age of 0, the current playlist lives in that manager's static field, and the returned prefix
 * is the one that its action and broadcast names start with. Each callback factory creates a new
 * object per call and passes this activity. getTrackInfoFields puts infoPath in the sixth slot.
 * Three static helpers call instance methods on the activity they are given.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611820847_915074c1e0: its own playlist manager and callbacks;
 * dialog 2 shows the track's path in place of its description.
 */
public class Audioplayer_1611820847_915074c1e0 extends AudioplayerActivity {

    /**
     * Starts empty, so the sixth track info field is an empty string until something assigns it.
     */
    String infoPath = "";

    @Override
    String getPlaylistPrefix() {
        return Audioplayer_1611820847_915074c1e0_PlaylistManager.getActionPrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611820847_915074c1e0_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611820847_915074c1e0_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611820847_915074c1e0_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611820847_915074c1e0_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1611820847_915074c1e0$16(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1611820847_915074c1e0$17(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1611820847_915074c1e0$18(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new Audioplayer_1611820847_915074c1e0$19(this);
    }

    @Override
    String[] getTrackInfoFields() {
        return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath };
    }

    void handleDownload(AudioItem item, Download download) {
        handleResolvedDownload(item, download);
    }

    /**
     * Static form of hideOnScreenmenu on the given activity; a null activity throws
     * NullPointerException.
     */
    static void cancelTrackInfoLookup(Audioplayer_1611820847_915074c1e0 activity) {
        activity.hideOnScreenmenu();
    }

    static void updateTrackInfo(Audioplayer_1611820847_915074c1e0 activity) {
        activity.updateTrackInfo();
    }

    static void prepareTrackInfoDialog(Audioplayer_1611820847_915074c1e0 activity) {
        activity.refreshDisplay();
    }
}
