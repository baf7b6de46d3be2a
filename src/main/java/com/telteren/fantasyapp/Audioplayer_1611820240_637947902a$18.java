/*
 * Runnable that fills the track fields with no fetched info. It closes dialog 3 and stops progress
 * updates. It takes title and URL from the item, blanks the other fields, sets trackInfoLoaded and
 * shows dialog 2. Unlike the callback, it refreshes the views before the fields are filled.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820240_637947902a$18
    implements Runnable
{
    
    Audioplayer_1611820240_637947902a$18(Audioplayer_1611820240_637947902a audioplayer, AudioItem audioitem)
    {
        this.audioplayer = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void run()
    {
        this.audioplayer.removeDialog(3);
        this.audioplayer.stopProgressUpdates();
        this.audioplayer.refreshPlayerViews();
        Audioplayer_1611820240_637947902a audioplayer = this.audioplayer;
        AudioItem audioitem = this.item;
        audioplayer.trackTitle = audioitem.title;
        audioplayer.trackArtist = "";
        this.audioplayer.trackAlbum = "";
        this.audioplayer.trackGenre = "";
        this.audioplayer.trackComment = "";
        this.audioplayer.trackUrl = this.item.file;
        this.audioplayer.updateTrackInfo();
        this.audioplayer.trackInfoLoaded = true;
        this.audioplayer.showDialog(2);
    }

    final Audioplayer_1611820240_637947902a audioplayer;
    final AudioItem item;
}
