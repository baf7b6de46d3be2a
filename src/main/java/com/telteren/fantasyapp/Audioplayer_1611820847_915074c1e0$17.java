/*
 * Receives the looked-up track information for one audio item and shows it in the player's dialog
 * 2, filling the player's info fields from the item and the result first.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820847_915074c1e0$17 implements com.telteren.fantasyapp.InfoCallback
{

    final Audioplayer_1611820847_915074c1e0 outer;

    final AudioItem item;

    Audioplayer_1611820847_915074c1e0$17(Audioplayer_1611820847_915074c1e0 audioplayer_1611820847_915074c1e0, AudioItem audioitem)
    {
        outer = audioplayer_1611820847_915074c1e0;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed and the pending lookup is cancelled before any field is written.
        outer.removeDialog(3);
        Audioplayer_1611820847_915074c1e0.cancelTrackInfoLookup(outer);
        outer.infoTitle = item.title;
        // A null result still shows the dialog, with artist, album and genre set to empty strings
        // instead of null.
        if(trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoPath = item.file;
        Audioplayer_1611820847_915074c1e0.updateTrackInfo(outer);
        outer.showingTrackInfo = true;
        // This callback calls prepareTrackInfoDialog only after every field is set and
        // updateTrackInfo has run.
        Audioplayer_1611820847_915074c1e0.prepareTrackInfoDialog(outer);
        outer.showDialog(2);
    }
}
