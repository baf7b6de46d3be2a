/*
 * Ties the shared player screen to Audioplayer_1611820986_c67a8be20b_PlaylistManager, whose static
 * members supply the action prefix, service class, load intents with the age check off, and the
 * shared current playlist. It also builds the download listener, info callback, no-info runnable
 * and info-error runnable, passing each this activity and, where given, the item. It exposes its
 * own fields through getTrackInfoFields and getStatusText.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611820986_c67a8be20b: its own playlist manager, callbacks and the
 * fields they fill.
 */
public class Audioplayer_1611820986_c67a8be20b extends AudioplayerActivity {

    /**
     * Returned as is by getStatusText, so that method gives null until something assigns this
     * field.
     */
    String lastErrorMessage;

    /**
     * Starts empty rather than null, so getTrackInfoFields returns an empty string in this slot
     * until the field is filled.
     */
    String infoYear = "";
    String infoFileName = "";
    boolean infoDialogShown;

    @Override
    String getPlaylistPrefix() {
        return Audioplayer_1611820986_c67a8be20b_PlaylistManager.getActionPrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611820986_c67a8be20b_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611820986_c67a8be20b_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611820986_c67a8be20b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611820986_c67a8be20b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1611820986_c67a8be20b$16(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1611820986_c67a8be20b$17(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1611820986_c67a8be20b$18(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new Audioplayer_1611820986_c67a8be20b$19(this);
    }

    @Override
    String[] getTrackInfoFields() {
        return new String[] { infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoFileName };
    }

    @Override
    String getStatusText() {
        return lastErrorMessage;
    }
}
