/*
 * Listens for the download started for one audio item. A finished download is passed back to the
 * owning player together with that item, and some error messages are kept on the player.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820847_915074c1e0$16 implements com.telteren.fantasyapp.Downloader.DownloadListener
{

    Audioplayer_1611820847_915074c1e0$16(Audioplayer_1611820847_915074c1e0 audioplayer_1611820847_915074c1e0, AudioItem audioitem)
    {
        outer = audioplayer_1611820847_915074c1e0;
        item = audioitem;
    }

    @Override
    public final void onDownloaded(Download download)
    {
        outer.handleDownload(item, download);
    }

    /**
     * Messages with any other status code are dropped, so downloadError keeps whatever value it
     * had before.
     */
    @Override
    public final void onError(String s, int i)
    {
        // keep the message for status codes -3 and -1
        if(i == -3 || i == -1)
            outer.downloadError = s;
    }

    final Audioplayer_1611820847_915074c1e0 outer;
    final AudioItem item;
}
