/*
 * Fills the activity's track fields for one audio item with only its title and path, leaves
 * artist, album, year and comment empty, then marks the info ready and opens dialog 2.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820385_c654def1cd$18 implements Runnable {

    final Audioplayer_1611820385_c654def1cd activity;
    final AudioItem item;

    Audioplayer_1611820385_c654def1cd$18(Audioplayer_1611820385_c654def1cd audioplayer_1611820385_c654def1cd, AudioItem audiofile) {
        super();
        activity = audioplayer_1611820385_c654def1cd;
        item = audiofile;
    }

    @Override
    public final void run() {
        // Same steps as the callback given a null track, except refreshDisplay runs before the fields
        // are set rather than after.
        activity.removeDialog(3);
        Audioplayer_1611820385_c654def1cd.hideOnScreenmenu(activity);
        Audioplayer_1611820385_c654def1cd.refreshDisplay(activity);
        // Title and path come from the item, and the other fields are blanked so nothing from a
        // previous track remains.
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackComment = "";
        activity.trackPath = item.file;
        Audioplayer_1611820385_c654def1cd.updateTrackInfo(activity);
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }

}
