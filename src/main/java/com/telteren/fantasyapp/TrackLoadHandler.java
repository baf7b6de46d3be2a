package com.telteren.fantasyapp;

/**
 * Download listener tied to one AudioItem. A finished download goes with its item to the
 * activity's handleResolvedDownload.
 */
final class TrackLoadHandler implements Downloader.DownloadListener {
    final Audioplayer_1611819883_1a566044ff activity;
    final AudioItem item;

    TrackLoadHandler(Audioplayer_1611819883_1a566044ff activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onDownloaded(Download track) {
        Audioplayer_1611819883_1a566044ff.handleResolvedDownload(this.activity, this.item, track);
    }

    @Override
    public final void onError(String description, int errorType) {
        // Only error types -3 and -1 store the description; every other error is ignored here.
        if (errorType == -3 || errorType == -1) {
            this.activity.trackErrorMessage = description;
        }
    }
}
