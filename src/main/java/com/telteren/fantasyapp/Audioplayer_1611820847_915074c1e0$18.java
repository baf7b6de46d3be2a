/*
 * Shows the track info dialog for one audio item without any looked-up data: only the title and
 * file path are filled, and artist, album, genre and comment are left empty.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820847_915074c1e0$18 implements Runnable
{

    Audioplayer_1611820847_915074c1e0$18(Audioplayer_1611820847_915074c1e0 audioplayer_1611820847_915074c1e0, AudioItem audioitem)
    {
        outer = audioplayer_1611820847_915074c1e0;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1611820847_915074c1e0.cancelTrackInfoLookup(outer);
        // Unlike the lookup callback, this calls prepareTrackInfoDialog before the info fields are
        // assigned.
        Audioplayer_1611820847_915074c1e0.prepareTrackInfoDialog(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoPath = item.file;
        Audioplayer_1611820847_915074c1e0.updateTrackInfo(outer);
        // showingTrackInfo is set before dialog 2 is shown, the same order the lookup callback
        // uses.
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audioplayer_1611820847_915074c1e0 outer;
    final AudioItem item;
}
