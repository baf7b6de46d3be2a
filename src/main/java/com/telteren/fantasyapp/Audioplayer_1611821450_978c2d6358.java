/*
 * Binds the shared player activity to its own playlist manager and supplies the download and
 * track-info callbacks for it. The playlist hooks forward to static methods of the manager, so the
 * current playlist is kept there and not per activity. Each callback factory makes a fresh object
 * holding this activity and, where given, the item, which is how the callbacks reach the entry
 * fields and downloadErrorMessage.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611821450_978c2d6358: its own playlist manager, callbacks and the
 * entry fields they fill; dialog 2 shows the title of the track's tags.
 */
public class Audioplayer_1611821450_978c2d6358 extends AudioplayerActivity {

    /**
     * Returned as the status text; it stays null until something assigns it.
     */
    String downloadErrorMessage;

    String entryTitle = "";
    String entryArtist = "";
    String entryAlbum = "";
    String entryType = "";
    String entryDescription = "";
    String entryUrl = "";
    boolean editingEntry;

    @Override
    String getPlaylistPrefix() {
        return Audioplayer_1611821450_978c2d6358_PlaylistManager.getActionPrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611821450_978c2d6358_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611821450_978c2d6358_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611821450_978c2d6358_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611821450_978c2d6358_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1611821450_978c2d6358$16(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1611821450_978c2d6358$17(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1611821450_978c2d6358$18(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new Audioplayer_1611821450_978c2d6358$19(this);
    }

    /**
     * Builds a new array on every call, in the order title, artist, album, type, description, URL,
     * holding the values at call time; later changes to the fields do not reach an array already
     * returned.
     */
    @Override
    String[] getTrackInfoFields() {
        return new String[] { entryTitle, entryArtist, entryAlbum, entryType, entryDescription, entryUrl };
    }

    @Override
    String getStatusText() {
        return downloadErrorMessage;
    }
}
