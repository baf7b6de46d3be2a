package com.telteren.fantasyapp;

/** Track download listener */
final class TrackDownloadListener implements Downloader.DownloadListener {

    final AudioplayerActivity player;
    final AudioItem item;

    TrackDownloadListener(final AudioplayerActivity player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onDownloaded(final Download download) {
        AudioplayerActivity.handleResolvedDownload(player, item, download);
    }

    @Override
    public final void onError(final String errorMsg, final int errorCode) {
        // Only codes -3 and -1 store the message on the player; any other code leaves downloadError
        // unchanged.
        if (errorCode == -3 ||
            errorCode == -1) {
            player.downloadError = errorMsg;
        }
    }

}
