/*
 * Relays download events for one AudioItem to its activity: a finished download goes to
 * handleDownload with that item, and some errors set lastErrorMessage.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821614_856876323a$16 implements Downloader.DownloadListener {
    final Audioplayer_1611821614_856876323a activity;
    final AudioItem item;

    Audioplayer_1611821614_856876323a$16(Audioplayer_1611821614_856876323a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloaded(Download download) {
        this.activity.handleDownload(this.item, download);
    }

    @Override
    public final void onError(String msg, int sourceId) {
        // Only source ids -3 and -1 keep the message; any other id is ignored.
        if (sourceId == -3 || sourceId == -1) {
            this.activity.lastErrorMessage = msg;
        }
    }
}
