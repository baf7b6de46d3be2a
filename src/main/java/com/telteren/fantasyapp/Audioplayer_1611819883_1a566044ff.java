/*
 * Overrides every hook of the player screen: its own playlist manager for loading and expanding,
 * its own download listener and info handlers, and its own fields for the status line and the
 * sixth info field. The AudioplayerActivity flow still drives all of them, so each override plugs
 * into the same receiver, grid and dialogs.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611819883_1a566044ff: its own playlist manager and callbacks
 * (TrackLoadHandler, InfoLoadHandler, FallbackInfoRunnable, InfoErrorRunnable); dialog 2 shows the
 * track's location in place of its description.
 */
public class Audioplayer_1611819883_1a566044ff extends AudioplayerActivity {

    /**
     * Shown by refreshDisplay through getStatusText; this screen never reads the base
     * downloadError.
     */
    String trackErrorMessage;

    /**
     * The sixth info field here; updateTrackInfo puts it in the last slot of R.string.track_info.
     */
    String infoLocation = "";

    boolean infoDialogRequested;

    @Override
    String getPlaylistPrefix() {
        return Audioplayer_1611819883_1a566044ff_PlaylistManager.getActionPrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611819883_1a566044ff_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611819883_1a566044ff_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611819883_1a566044ff_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611819883_1a566044ff_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new TrackLoadHandler(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new InfoLoadHandler(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new FallbackInfoRunnable(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new InfoErrorRunnable(this);
    }

    @Override
    String[] getTrackInfoFields() {
        // Only the last slot differs from the base, and infoDescription is left out.
        return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation };
    }

    @Override
    String getStatusText() {
        return trackErrorMessage;
    }
}
