/*
 * Runnable that shows dialog 2 for an audio item with no track details: title and file come from
 * the item, while artist, album, year and genre are all blank.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821527_1659146299$18 implements Runnable {

    final AudioItem audioItem;

    final Audioplayer_1611821527_1659146299 activity;

    Audioplayer_1611821527_1659146299$18(Audioplayer_1611821527_1659146299 audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1611821527_1659146299.hideOnScreenmenu(activity);
        // Unlike the track-info callback, the display refresh here runs before the track fields
        // and trackInfoShown are set.
        Audioplayer_1611821527_1659146299.refreshDisplay(activity);
        activity.trackTitle = audioItem.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackGenre = "";
        activity.trackFileName = audioItem.file;
        Audioplayer_1611821527_1659146299.updateTrackInfo(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }

}
