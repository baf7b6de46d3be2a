/*
 * Shows the track info received for one audio item: it closes dialog 3, hides the on-screen menu,
 * fills the activity's track fields from the item and the track, then refreshes and opens dialog
 * 2.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820385_c654def1cd$17 implements InfoCallback {

    final Audioplayer_1611820385_c654def1cd activity;
    final AudioItem item;

    Audioplayer_1611820385_c654def1cd$17(Audioplayer_1611820385_c654def1cd based, AudioItem audiofile) {
        super();
        activity = based;
        item = audiofile;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        activity.removeDialog(3);
        Audioplayer_1611820385_c654def1cd.hideOnScreenmenu(activity);
        activity.trackTitle = item.title;
        // A null track blanks artist, album and year, so values from an earlier track are not
        // kept.
        if (track != null) {
            activity.trackArtist = track.artist;
            activity.trackAlbum = track.album;
            activity.trackYear = track.year;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackComment = "";
        activity.trackPath = item.file;
        Audioplayer_1611820385_c654def1cd.updateTrackInfo(activity);
        // The ready flag is set after updateTrackInfo and before refreshDisplay.
        activity.trackInfoReady = true;
        Audioplayer_1611820385_c654def1cd.refreshDisplay(activity);
        activity.showDialog(2);
    }

}
