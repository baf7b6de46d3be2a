/*
 * Fallback that fills the track dialog from the item alone: it removes dialog 3, stops playback
 * and leaves artist, album, genre and comment empty before showing dialog 2.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820654_6d378d57df$18 implements Runnable {
    final Audioplayer_1611820654_6d378d57df activity;
    final AudioItem item;

    Audioplayer_1611820654_6d378d57df$18(Audioplayer_1611820654_6d378d57df activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.stopPlaying();
        // Unlike the info callback, the display is refreshed here before the dialog fields and
        // showTrackInfo are set.
        this.activity.updatedisplay();
        this.activity.dialogTitle = this.item.title;
        this.activity.dialogArtist = "";
        this.activity.dialogAlbum = "";
        this.activity.dialogGenre = "";
        this.activity.dialogComment = "";
        this.activity.dialogDescription = this.item.description;
        this.activity.componentsensureComponents();
        this.activity.showTrackInfo = true;
        this.activity.showDialog(2);
    }
}
