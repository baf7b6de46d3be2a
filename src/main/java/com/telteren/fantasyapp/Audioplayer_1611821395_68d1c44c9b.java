/*
 * Ties the shared player activity to one playlist manager: every hook forwards to a static method
 * of Audioplayer_1611821395_68d1c44c9b_PlaylistManager, so the playlist it reads and writes is
 * held by that manager rather than by the activity instance.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611821395_68d1c44c9b: the player's callbacks, through this build's own
 * playlist manager.
 */
public class Audioplayer_1611821395_68d1c44c9b extends AudioplayerActivity {

    @Override
    String getPlaylistPrefix() {
        return Audioplayer_1611821395_68d1c44c9b_PlaylistManager.getActionPrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611821395_68d1c44c9b_PlaylistManager.class;
    }

    /**
     * The manager builds the intent, with this activity as its context.
     */
    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611821395_68d1c44c9b_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611821395_68d1c44c9b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611821395_68d1c44c9b_PlaylistManager.setCurrentPlaylist(playlist);
    }
}
