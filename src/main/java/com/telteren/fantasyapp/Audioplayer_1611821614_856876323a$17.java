/*
 * Track info callback for one AudioItem: it closes dialog 3 and the loading indicator, fills the
 * activity's info fields from the TrackInfo or with blanks, marks the info ready, resets playback
 * and then opens dialog 2.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821614_856876323a$17 implements InfoCallback {
    final Audioplayer_1611821614_856876323a activity;
    final AudioItem item;

    Audioplayer_1611821614_856876323a$17(Audioplayer_1611821614_856876323a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.dismissLoading();
        this.activity.infoTitle =  this.item.title;
        // A null TrackInfo still leads to dialog 2, with album, artist and genre set to empty
        // strings rather than left at old values.
        if (trackInfo != null) {
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoAlbum = "";
            this.activity.infoArtist = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoLocation =  this.item.file;
        this.activity.updateDisplay();
        this.activity.infoReady = true;
        this.activity.resetPlayback();
        this.activity.showDialog(2);
    }
}
