/*
 * Binds the shared player activity to its own playlist manager and supplies the download and
 * track-info callbacks. The playlist hooks go to the manager's loaded-playlist accessors, so the
 * playlist is kept by that class rather than by this activity. Each factory call creates a new
 * callback holding this activity and, where given, the item; those callbacks are what fill the
 * track fields below.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611821527_1659146299: its own playlist manager, callbacks and the
 * fields they fill; a failed download is kept in the player's downloadError.
 */
public class Audioplayer_1611821527_1659146299 extends AudioplayerActivity {

    /**
     * These start empty, so getTrackInfoFields hands out empty strings, not null, before a track's
     * info has been filled.
     */
    String trackTitle = "";
    String trackArtist = "";
    String trackAlbum = "";
    String trackYear = "";
    String trackGenre = "";
    String trackFileName = "";
    boolean trackInfoShown;

    @Override
    String getPlaylistPrefix() {
        return Audioplayer_1611821527_1659146299_PlaylistManager.getActionPrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611821527_1659146299_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611821527_1659146299_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611821527_1659146299_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611821527_1659146299_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1611821527_1659146299$16(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1611821527_1659146299$17(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1611821527_1659146299$18(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new Audioplayer_1611821527_1659146299$19(this);
    }

    /**
     * The order is title, artist, album, year, genre, file name, read at call time into a new
     * array.
     */
    @Override
    String[] getTrackInfoFields() {
        return new String[] { trackTitle, trackArtist, trackAlbum, trackYear, trackGenre, trackFileName };
    }
}
