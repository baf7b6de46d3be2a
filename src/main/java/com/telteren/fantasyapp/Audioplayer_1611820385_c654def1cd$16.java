/*
 * Passes download results for one audio item back to the activity: a completed download goes to
 * handleResolvedDownload, and an error records the failing filename only for codes -3 and -1.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820385_c654def1cd$16 implements Downloader.DownloadListener {

    final Audioplayer_1611820385_c654def1cd activity;
    final AudioItem item;

    Audioplayer_1611820385_c654def1cd$16(Audioplayer_1611820385_c654def1cd based, AudioItem audiofile) {
        activity = based;
        item = audiofile;
    }

    @Override
    public final void onDownloaded(Download download) {
        Audioplayer_1611820385_c654def1cd.handleResolvedDownload(activity, item, download);
    }

    @Override
    public final void onError(String filename, int errorCode) {
        // Any other error code is ignored and leaves failedDownloadFilename unchanged.
        if (errorCode == -3 || errorCode == -1) {
            activity.failedDownloadFilename = filename;
        }
    }

}
