package com.telteren.fantasyapp;

/**
 * Download callback bound to one activity and one audio item.
 */
final class Audioplayer$16 implements DownloadListener {

    final AudioItem audioItem;

    final Audioplayer activity;

    Audioplayer$16(Audioplayer audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Only error codes -3 and -1 record the message. All other codes are ignored.
        if (errorCode == -3 || errorCode == -1)
            activity.downloadError = errorMessage;
    }

    @Override
    public final void onDownloaded(com.telteren.fantasyapp.Download download) {
        Audioplayer.access$3300(activity, audioItem, download);
    }
}
