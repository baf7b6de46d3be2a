/*
 * Listens for a download on behalf of the player activity and one AudioItem: success passes the
 * download to handleResolvedDownload, and errors store their message only for codes -3 and -1.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821450_978c2d6358$16
implements Downloader.DownloadListener {
    final Audioplayer_1611821450_978c2d6358 audioplayer;
    final AudioItem item;

    Audioplayer_1611821450_978c2d6358$16(Audioplayer_1611821450_978c2d6358 activity, AudioItem audioItem) {
        audioplayer = activity;
        item = audioItem;
    }

    @Override
    public final void onDownloaded(Download download) {
        Audioplayer_1611821450_978c2d6358.handleResolvedDownload(audioplayer, item, download);
    }

    @Override
    public final void onError(String message, int code) {
        // For any other code the message is dropped and downloadErrorMessage keeps its previous
        // value.
        if ((code != -3) && (code != -1)) {
            return;
        }
        audioplayer.downloadErrorMessage = message;
    }
}
