package com.telteren.fantasyapp;

/**
 * Download listener bound to one AudioItem that forwards results to the enclosing activity.
 */
final class Audioplayer_1611821614_856876323a$16 implements Downloader.DownloadListener {
    final Audioplayer_1611821614_856876323a this$0;
    final AudioItem item;

    Audioplayer_1611821614_856876323a$16(Audioplayer_1611821614_856876323a this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onDownloaded(Download download) {
        this.this$0.handleDownload(this.item, download);
    }

    @Override
    public final void onError(String msg, int sourceId) {
        // Only messages with source id -3 or -1 are kept as the last error. Every other message is
        // dropped.
        if (sourceId == -3 || sourceId == -1) {
            this.this$0.lastErrorMessage = msg;
        }
    }
}
