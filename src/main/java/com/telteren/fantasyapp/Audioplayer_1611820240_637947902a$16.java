/*
 * Download listener tied to one player and one track. A finished download goes to the player's
 * onTrackDownloaded with that item. An error with code -3 or -1 stores its message in the player's
 * downloadMessage, and other codes are dropped.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820240_637947902a$16
    implements Downloader.DownloadListener
{
    
    Audioplayer_1611820240_637947902a$16(Audioplayer_1611820240_637947902a audioplayer, AudioItem audioitem)
    {
        this.audioplayer = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void onDownloaded(Download download)
    {
        this.audioplayer.onTrackDownloaded(this.item, download);
    }

    @Override
    public final void onError(String s, int i)
    {
        if(i == -3 || i == -1)
            this.audioplayer.downloadMessage = s;
    }

    final Audioplayer_1611820240_637947902a audioplayer;
    final AudioItem item;
}
