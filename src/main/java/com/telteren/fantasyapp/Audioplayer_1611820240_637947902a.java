/*
 * Keeps the default playlist hooks, so this screen loads and expands through PlaylistManager. It
 * replaces only the download and info callbacks and the fields they read: the status text comes
 * from downloadMessage, and the info from the track fields with trackUrl last.
 */
package com.telteren.fantasyapp;

/**
 * The player screen of build 1611820240_637947902a: the player's own playlist manager, with this
 * build's callbacks and the fields they fill.
 */
public class Audioplayer_1611820240_637947902a extends AudioplayerActivity {

    String downloadMessage;

    String trackTitle = "";
    String trackArtist = "";
    String trackAlbum = "";
    String trackGenre = "";
    String trackComment = "";
    String trackUrl = "";
    boolean trackInfoLoaded;

    @Override
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new Audioplayer_1611820240_637947902a$16(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1611820240_637947902a$17(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1611820240_637947902a$18(this, item);
    }

    @Override
    Runnable createInfoErrorRunnable() {
        return new Audioplayer_1611820240_637947902a$19(this);
    }

    @Override
    String[] getTrackInfoFields() {
        return new String[] { trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl };
    }

    @Override
    String getStatusText() {
        return downloadMessage;
    }

    /**
     * These three forward to handleResolvedDownload, hideOnScreenmenu and refreshDisplay, and each
     * call resolves through this object's overrides.
     */
    void onTrackDownloaded(AudioItem item, Download download) {
        handleResolvedDownload(item, download);
    }

    void stopProgressUpdates() {
        hideOnScreenmenu();
    }

    void refreshPlayerViews() {
        refreshDisplay();
    }
}
