/*
 * Listens for the result of a download started for one audio item on behalf of the
 * Audioplayer_1611820986_c67a8be20b activity. A finished download is passed, together with the
 * activity and the item, to the activity's static handleResolvedDownload; an error only records a
 * message on the activity.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820986_c67a8be20b$16 implements Downloader.DownloadListener {
    final Audioplayer_1611820986_c67a8be20b activity;
    final AudioItem item;

    Audioplayer_1611820986_c67a8be20b$16(Audioplayer_1611820986_c67a8be20b activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloaded(Download download) {
        Audioplayer_1611820986_c67a8be20b.handleResolvedDownload(this.activity, this.item, download);
    }

    @Override
    public final void onError(String str, int i) {
        // only codes -3 and -1 keep their message
        if (i == -3 || i == -1) {
            // Any other code leaves lastErrorMessage unchanged, so an earlier message survives.
            this.activity.lastErrorMessage = str;
        }
    }
}
