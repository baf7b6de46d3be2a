/*
 * Overrides every hook of the player screen: the playlist actions, load intent and current
 * playlist come from Audioplayer_1611820385_c654def1cd_PlaylistManager, and downloads and track
 * info use their own listener, handlers and fields. AudioplayerActivity's receiver, grid and
 * dialogs drive them unchanged, so each override feeds the same flow.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611820385_c654def1cd: its own playlist manager, callbacks and the
 * fields they fill.
 */
public class Audioplayer_1611820385_c654def1cd extends AudioplayerActivity {

    /**
     * Becomes the status line's text: the line shows this value as it is set, and it is hidden
     * while the value is null.
     */
    String failedDownloadFilename;

    String trackTitle = "";
    String trackArtist = "";
    String trackAlbum = "";
    /**
     * The year sits in the fourth slot, where the other screens put the genre, so
     * R.string.track_info receives it in that position.
     */
    String trackYear = "";
    String trackComment = "";
    String trackPath = "";
    boolean trackInfoReady;

    @Override
    String getPlaylistPrefix() {
        // onCreate builds the receiver's action names from this prefix, so it must match this
        // manager's broadcasts.
        return Audioplayer_1611820385_c654def1cd_PlaylistManager.getPackagePrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611820385_c654def1cd_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611820385_c654def1cd_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611820385_c654def1cd_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611820385_c654def1cd_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1611820385_c654def1cd$16(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1611820385_c654def1cd$17(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1611820385_c654def1cd$18(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new Audioplayer_1611820385_c654def1cd$19(this);
    }

    @Override
    String[] getTrackInfoFields() {
        return new String[] { trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackPath };
    }

    @Override
    String getStatusText() {
        return failedDownloadFilename;
    }
}
