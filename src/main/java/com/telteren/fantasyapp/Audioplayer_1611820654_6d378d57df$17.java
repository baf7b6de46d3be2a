/*
 * A track-info callback for one item: it removes dialog 3, stops playback, fills the activity's
 * dialog fields from the item and the returned info, refreshes the display and shows dialog 2.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820654_6d378d57df$17 implements InfoCallback {
    final Audioplayer_1611820654_6d378d57df activity;
    final AudioItem item;

    Audioplayer_1611820654_6d378d57df$17(Audioplayer_1611820654_6d378d57df activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.stopPlaying();
        this.activity.dialogTitle = this.item.title;
        // A null result blanks artist, album and genre, so no values from an earlier track are
        // left in the dialog.
        if (trackInfo != null) {
            this.activity.dialogArtist = trackInfo.artist;
            this.activity.dialogAlbum = trackInfo.album;
            this.activity.dialogGenre = trackInfo.genre;
        } else {
            this.activity.dialogArtist = "";
            this.activity.dialogAlbum = "";
            this.activity.dialogGenre = "";
        }
        this.activity.dialogComment = "";
        this.activity.dialogDescription = this.item.description;
        this.activity.componentsensureComponents();
        this.activity.showTrackInfo = true;
        this.activity.updatedisplay();
        this.activity.showDialog(2);
    }
}
