package com.telteren.fantasyapp;

/**
 * Stores the error text only for codes -3 and -1. Other error codes are ignored.
 */
final class Audioplayer_1611821254_9c44e328f3$16 implements Downloader.DownloadListener {
    final /* synthetic */ AudioItem val$item;
    final /* synthetic */ Audioplayer_1611821254_9c44e328f3 this$0;

    Audioplayer_1611821254_9c44e328f3$16(Audioplayer_1611821254_9c44e328f3 player, AudioItem audioItem) {
        this.this$0 = player;
        this.val$item = audioItem;
    }

    @Override
    public final void onDownloaded(Download download) {
        Audioplayer_1611821254_9c44e328f3.access$3300(this.this$0, this.val$item, download);
    }

    @Override
    public final void onError(String error, int code) {
        if (code == -3 || code == -1) {
            this.this$0.downloadErrorMessage = error;
        }
    }
}
