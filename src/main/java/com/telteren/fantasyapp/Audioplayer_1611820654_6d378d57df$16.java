/*
 * A download listener bound to one activity and one audio item: a finished download is handed to
 * displaytrack with that item, and some failures record their message on the activity.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820654_6d378d57df$16 implements Downloader.DownloadListener {
    final Audioplayer_1611820654_6d378d57df activity;
    final AudioItem item;

    Audioplayer_1611820654_6d378d57df$16(Audioplayer_1611820654_6d378d57df activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onDownloaded(Download download) {
        this.activity.displaytrack(this.item, download);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message; any other error code is ignored.
        if (code == (-3) || code == (-1)) {
            this.activity.downloadError = message;
        }
    }
}
