/*
 * Forwards a finished download for the given item to the activity's handleResolvedDownload; on
 * error it stores the message in downloadErrorMessage only for codes -3 and -1 and ignores all
 * others.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821254_9c44e328f3$16 implements Downloader.DownloadListener {
    final AudioItem item;
    final Audioplayer_1611821254_9c44e328f3 activity;

    Audioplayer_1611821254_9c44e328f3$16(Audioplayer_1611821254_9c44e328f3 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloaded(Download download) {
        Audioplayer_1611821254_9c44e328f3.handleResolvedDownload(this.activity, this.item, download);
    }

    @Override
    public final void onError(String error, int code) {
        if (code == -3 || code == -1) {
            this.activity.downloadErrorMessage = error;
        }
    }
}
