package com.telteren.fantasyapp;

/**
 * Passes each loaded track, with its item, on to the player.
 */
final class TrackLoadHandler implements Downloader.DownloadListener {
    final /* synthetic */ Audioplayer_1611819883_1a566044ff this$0;
    final /* synthetic */ AudioItem val$item;

    TrackLoadHandler(Audioplayer_1611819883_1a566044ff audioplayer_1611819883_1a566044ff, AudioItem audioItem) {
        this.this$0 = audioplayer_1611819883_1a566044ff;
        this.val$item = audioItem;
    }

    @Override
    public final void onDownloaded(Download track) {
        Audioplayer_1611819883_1a566044ff.access$3300(this.this$0, this.val$item, track);
    }

    @Override
    public final void onError(String description, int errorType) {
        // Only error types -3 and -1 keep the description; all other errors are ignored.
        if (errorType == -3 || errorType == -1) {
            this.this$0.trackErrorMessage = description;
        }
    }
}
