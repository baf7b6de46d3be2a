/*
 * Gives the shared player screen this build's playlist manager, download and info callbacks, and
 * track info and status values. Playlist hooks forward to static methods of
 * Audioplayer_1611821254_9c44e328f3_PlaylistManager. The factory methods hand out new $16–$19
 * callback objects, each built with this activity and, where given, the item.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611821254_9c44e328f3: its own playlist manager, callbacks and the
 * fields they fill.
 */
public class Audioplayer_1611821254_9c44e328f3 extends AudioplayerActivity {

    /**
     * Holds null until something assigns it, so getStatusText can return null.
     */
    String downloadErrorMessage;

    /**
     * Starts empty rather than null, so the last element of getTrackInfoFields is never null until
     * it is reassigned.
     */
    String infoPath = "";
    boolean trackInfoShown;

    @Override
    String getPlaylistPrefix() {
        return Audioplayer_1611821254_9c44e328f3_PlaylistManager.getActionPrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611821254_9c44e328f3_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1611821254_9c44e328f3_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611821254_9c44e328f3_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611821254_9c44e328f3_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        // A new listener is made for each item; nothing is cached between calls.
        return new Audioplayer_1611821254_9c44e328f3$16(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1611821254_9c44e328f3$17(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1611821254_9c44e328f3$18(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new Audioplayer_1611821254_9c44e328f3$19(this);
    }

    @Override
    String[] getTrackInfoFields() {
        // The order here is the order the base class receives the six values: title, artist,
        // album, genre, comment, path. infoTitle to infoComment are inherited fields.
        return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath };
    }

    @Override
    String getStatusText() {
        return downloadErrorMessage;
    }
}
