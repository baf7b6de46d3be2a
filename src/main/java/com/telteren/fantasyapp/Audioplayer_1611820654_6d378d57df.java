/*
 * Connects the shared player activity to its own playlist manager, whose static current playlist
 * and load intent back every playlist hook here. Each callback factory builds a fresh object per
 * call and passes this activity along. The six dialog fields feed getTrackInfoFields in a fixed
 * order. Four package-level methods forward to inherited methods under other names.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611820654_6d378d57df: its own playlist manager, callbacks and the
 * fields they fill; a failed download is kept in the player's downloadError.
 */
public class Audioplayer_1611820654_6d378d57df extends AudioplayerActivity {

    /**
     * All six fields start as empty strings, so a field that was never assigned yields an empty
     * string rather than null.
     */
    String dialogTitle = "";
    String dialogArtist = "";
    String dialogAlbum = "";
    String dialogGenre = "";
    String dialogComment = "";
    String dialogDescription = "";
    boolean showTrackInfo;

    @Override
    String getPlaylistPrefix() {
        return Audioplayer_1611820654_6d378d57df_PlaylistManager.getPrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611820654_6d378d57df_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611820654_6d378d57df_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611820654_6d378d57df_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611820654_6d378d57df_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1611820654_6d378d57df$16(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1611820654_6d378d57df$17(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1611820654_6d378d57df$18(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new Audioplayer_1611820654_6d378d57df$19(this);
    }

    @Override
    String[] getTrackInfoFields() {
        // A new array is built on each call from the fields' values at that moment, so reassigning
        // a field later does not change an array already returned. The order is title, artist,
        // album, genre, comment, description.
        return new String[] { dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogDescription };
    }

    void displaytrack(AudioItem item, Download download) {
        handleResolvedDownload(item, download);
    }

    void stopPlaying() {
        hideOnScreenmenu();
    }

    void componentsensureComponents() {
        updateTrackInfo();
    }

    void updatedisplay() {
        refreshDisplay();
    }
}
