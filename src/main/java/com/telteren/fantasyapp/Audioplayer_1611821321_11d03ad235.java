/*
 * Gives the shared player screen this build's playlist manager, download and info callbacks, and
 * track info and status values. Playlist hooks call static methods of
 * Audioplayer_1611821321_11d03ad235_PlaylistManager, whose method names here are getPrefix and
 * loadIntent. Callbacks $16–$19 are built with this activity, and the static methods at the end
 * forward calls to an instance of it.
 */
package com.telteren.fantasyapp;

import android.content.Intent;

/**
 * The player screen of build 1611821321_11d03ad235: its own playlist manager, callbacks and the
 * fields they fill; dialog 2 shows the author, comment and year of the track's tags.
 */
public class Audioplayer_1611821321_11d03ad235 extends AudioplayerActivity {

    String lastErrorMessage;

    String infoAuthor = "";
    String infoDate = "";
    String infoLink = "";
    boolean trackInfoShown;

    @Override
    String getPlaylistPrefix() {
        // getPrefix returns PREFS_NAME plus a trailing dot, so every action and broadcast name of
        // the manager starts with this string.
        return Audioplayer_1611821321_11d03ad235_PlaylistManager.getPrefix();
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audioplayer_1611821321_11d03ad235_PlaylistManager.class;
    }

    @Override
    Intent createLoadIntent(String filename) {
        // The intent from loadIntent carries a max age of 0, so loads started here skip the
        // staleness check.
        return Audioplayer_1611821321_11d03ad235_PlaylistManager.loadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1611821321_11d03ad235_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611821321_11d03ad235_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1611821321_11d03ad235$16(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1611821321_11d03ad235$17(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1611821321_11d03ad235$18(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new Audioplayer_1611821321_11d03ad235$19(this);
    }

    @Override
    String[] getTrackInfoFields() {
        // The six values in order are title, author, description, date, comment and link.
        // infoAuthor, infoDate and infoLink start empty, not null.
        return new String[] { infoTitle, infoAuthor, infoDescription, infoDate, infoComment, infoLink };
    }

    @Override
    String getStatusText() {
        // Null until something assigns lastErrorMessage.
        return lastErrorMessage;
    }

    /**
     * Static wrappers that take the activity explicitly and forward to its instance methods. This
     * one passes the item and its resolved download on to handleResolvedDownload.
     */
    static void playTrack(Audioplayer_1611821321_11d03ad235 activity, AudioItem item, Download download) {
        activity.handleResolvedDownload(item, download);
    }

    /**
     * Ends a track info request by hiding the on-screen menu.
     */
    static void finishTrackInfoRequest(Audioplayer_1611821321_11d03ad235 activity) {
        activity.hideOnScreenmenu();
    }

    static void updateTrackInfo(Audioplayer_1611821321_11d03ad235 activity) {
        activity.updateTrackInfo();
    }

    static void refreshViews(Audioplayer_1611821321_11d03ad235 activity) {
        activity.refreshDisplay();
    }
}
