/*
 * Forwards the outcome of a download for one audio item back to the player activity that started
 * it.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821527_1659146299$16 implements Downloader.DownloadListener {

    final AudioItem audioItem;

    final Audioplayer_1611821527_1659146299 activity;

    Audioplayer_1611821527_1659146299$16(Audioplayer_1611821527_1659146299 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Only codes -3 and -1 record their message in downloadError; every other code is dropped
        // without effect.
        if (errorCode == -3 || errorCode == -1)
            activity.downloadError = errorMessage;
    }

    @Override
    public final void onDownloaded(com.telteren.fantasyapp.Download download) {
        Audioplayer_1611821527_1659146299.handleResolvedDownload(activity, audioItem, download);
    }
}
