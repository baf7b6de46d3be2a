/*
 * Binds the shared player activity to its own playlist manager: the prefix, manager class, load
 * intent and current playlist all come from that manager's static members. As a result, this
 * activity holds no playlist state of its own.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611820741_5466ba1190: the player's callbacks, through this build's own
 * playlist manager.
 */
public class Audioplayer_1611820741_5466ba1190 extends AudioplayerActivity {

    @Override
    String getPlaylistPrefix() {
        return Audioplayer_1611820741_5466ba1190_PlaylistManager.getActionPrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611820741_5466ba1190_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611820741_5466ba1190_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611820741_5466ba1190_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611820741_5466ba1190_PlaylistManager.setCurrentPlaylist(playlist);
    }
}
