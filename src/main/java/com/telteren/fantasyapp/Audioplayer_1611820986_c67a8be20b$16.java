package com.telteren.fantasyapp;

/**
 * Download listener bound to one item; the finished download is handed back together with that
 * item.
 */
final class Audioplayer_1611820986_c67a8be20b$16 implements Downloader.DownloadListener {
    final Audioplayer_1611820986_c67a8be20b this$0;
    final AudioItem val$item;

    Audioplayer_1611820986_c67a8be20b$16(Audioplayer_1611820986_c67a8be20b audioplayer_1611820986_c67a8be20b, AudioItem item) {
        this.this$0 = audioplayer_1611820986_c67a8be20b;
        this.val$item = item;
    }

    @Override
    public final void onDownloaded(Download download) {
        Audioplayer_1611820986_c67a8be20b.access$3300(this.this$0, this.val$item, download);
    }

    @Override
    public final void onError(String str, int i) {
        // only codes -3 and -1 keep their message
        if (i == -3 || i == -1) {
            // Other codes leave the previous lastErrorMessage in place.
            this.this$0.lastErrorMessage = str;
        }
    }
}
