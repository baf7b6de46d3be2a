/*
 * Download listener tied to one activity and audio item: a finished download goes to the
 * activity's static handler, and error messages are kept only for two codes.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820570_74303383a2$16
        implements Downloader.DownloadListener {
    final Audioplayer_1611820570_74303383a2 outer;

    final AudioItem item;

    Audioplayer_1611820570_74303383a2$16(Audioplayer_1611820570_74303383a2 activity,
                                         AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onDownloaded(Download track) {
        Audioplayer_1611820570_74303383a2.handleResolvedDownload(this.outer, this.item, track);
    }

    @Override
    public final void onError(String message, int code) {
        // For any other code the message is dropped and trackErrorMessage keeps its previous
        // value.
        if ((code == -3) || (code == -1)) {
            this.outer.trackErrorMessage = message;
        }
    }
}
