/*
 * Runs the player screen unchanged apart from its playlist hooks. Loading, expanding, the
 * receiver's action names and the current playlist all go through
 * Audioplayer_1611818869_1844f9c71e_PlaylistManager, while downloads, info dialogs and the status
 * line keep AudioplayerActivity's behaviour.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611818869_1844f9c71e: the player's callbacks, through this build's own
 * playlist manager.
 */
public class Audioplayer_1611818869_1844f9c71e extends AudioplayerActivity {

    @Override
    String getPlaylistPrefix() {
        // Must be the prefix that this manager broadcasts with, since onCreate builds the receiver
        // filter from it.
        return Audioplayer_1611818869_1844f9c71e_PlaylistManager.prefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611818869_1844f9c71e_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611818869_1844f9c71e_PlaylistManager.loadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611818869_1844f9c71e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611818869_1844f9c71e_PlaylistManager.setCurrentPlaylist(playlist);
    }
}
