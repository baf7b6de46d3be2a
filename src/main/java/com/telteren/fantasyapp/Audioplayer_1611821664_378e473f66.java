/*
 * Binds the shared player activity to its own playlist manager and to named callback classes for
 * downloads and track info. The playlist hooks forward to static manager methods, so the current
 * playlist is held by that manager. Every factory call builds a new listener or runnable with this
 * activity and, where given, the item; through that reference the callbacks write back into the
 * mSelected fields and mStatus.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611821664_378e473f66: its own playlist manager and callbacks
 * (TrackInfoLoadListener, TrackInfoResultListener, TrackInfoShowRunnable, TrackInfoErrorRunnable)
 * and the fields they fill.
 */
public class Audioplayer_1611821664_378e473f66 extends AudioplayerActivity {

    /**
     * Returned by getStatusText; null until set.
     */
    String mStatus;

    String mSelectedTitle = "";
    String mSelectedArtist = "";
    String mSelectedAlbum = "";
    String mSelectedGenre = "";
    String mSelectedComment = "";
    String mSelectedDescription = "";
    boolean mShowTrackInfo;

    /**
     * The prefix comes from the manager's getPackagePrefix.
     */
    @Override
    String getPlaylistPrefix() {
        return Audioplayer_1611821664_378e473f66_PlaylistManager.getPackagePrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611821664_378e473f66_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611821664_378e473f66_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611821664_378e473f66_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611821664_378e473f66_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new TrackInfoLoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new TrackInfoResultListener(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new TrackInfoShowRunnable(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new TrackInfoErrorRunnable(this);
    }

    /**
     * A new array on each call, ordered title, artist, album, genre, comment, description, taken
     * from the current field values.
     */
    @Override
    String[] getTrackInfoFields() {
        return new String[] { mSelectedTitle, mSelectedArtist, mSelectedAlbum, mSelectedGenre, mSelectedComment, mSelectedDescription };
    }

    @Override
    String getStatusText() {
        return mStatus;
    }
}
