/*
 * Runnable for one AudioItem that shows its info without track metadata: it closes the loading UI,
 * sets only title and location, blanks the other fields and opens dialog 2.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821614_856876323a$18 implements Runnable {
    final Audioplayer_1611821614_856876323a activity;
    final AudioItem item;

    Audioplayer_1611821614_856876323a$18(Audioplayer_1611821614_856876323a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.dismissLoading();
        // Unlike the TrackInfo callback, playback is reset here before the info fields are filled.
        this.activity.resetPlayback();
        this.activity.infoTitle = this.item.title;
        this.activity.infoAlbum = "";
        this.activity.infoArtist = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoLocation =  this.item.file;
        this.activity.updateDisplay();
        this.activity.infoReady = true;
        this.activity.showDialog(2);
    }
}
