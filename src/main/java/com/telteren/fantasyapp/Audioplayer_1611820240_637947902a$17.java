/*
 * Track-info callback for one item. It closes dialog 3 and stops progress updates. It then fills
 * the player's track fields and marks the info loaded before refreshing the views and showing
 * dialog 2.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820240_637947902a$17
    implements InfoCallback
{
    
    Audioplayer_1611820240_637947902a$17(Audioplayer_1611820240_637947902a audioplayer, AudioItem audioitem)
    {
        this.audioplayer = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this.audioplayer.removeDialog(3);
        this.audioplayer.stopProgressUpdates();
        Audioplayer_1611820240_637947902a audioplayer = this.audioplayer;
        AudioItem audioitem = this.item;
        audioplayer.trackTitle = audioitem.title;
        // Null info blanks artist, album and genre, so the previous track's values are not shown.
        // Title and URL always come from the item, and the comment is always cleared.
        if(trackinfo != null)
        {
            this.audioplayer.trackArtist = trackinfo.artist;
            this.audioplayer.trackAlbum = trackinfo.album;
            this.audioplayer.trackGenre = trackinfo.genre;
        } else
        {
            this.audioplayer.trackArtist = "";
            this.audioplayer.trackAlbum = "";
            this.audioplayer.trackGenre = "";
        }
        this.audioplayer.trackComment = "";
        this.audioplayer.trackUrl = this.item.file;
        this.audioplayer.updateTrackInfo();
        this.audioplayer.trackInfoLoaded = true;
        // The views refresh only after trackInfoLoaded is set, so they already see the new fields
        // and the flag.
        this.audioplayer.refreshPlayerViews();
        this.audioplayer.showDialog(2);
    }

    final Audioplayer_1611820240_637947902a audioplayer;
    final AudioItem item;
}
