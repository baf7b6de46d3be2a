/*
 * Receives track information for one audio item and shows it: it removes dialog 3 and the
 * on-screen menu, fills the activity's track fields, then refreshes and opens dialog 2.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821527_1659146299$17 implements InfoCallback {

    final AudioItem audioItem;

    final Audioplayer_1611821527_1659146299 activity;

    Audioplayer_1611821527_1659146299$17(Audioplayer_1611821527_1659146299 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audioplayer_1611821527_1659146299.hideOnScreenmenu(activity);
        activity.trackTitle = audioItem.title;
        // A null info blanks artist, album and year instead of failing; genre is always blank, and
        // title and file come from the audio item rather than the info.
        if (info != null) {
            activity.trackArtist = info.artist;
            activity.trackAlbum = info.album;
            activity.trackYear = info.year;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackGenre = "";
        activity.trackFileName = audioItem.file;
        // All fields are set before updateTrackInfo runs, and trackInfoShown before
        // refreshDisplay.
        Audioplayer_1611821527_1659146299.updateTrackInfo(activity);
        activity.trackInfoShown = true;
        Audioplayer_1611821527_1659146299.refreshDisplay(activity);
        activity.showDialog(2);

    }

}
