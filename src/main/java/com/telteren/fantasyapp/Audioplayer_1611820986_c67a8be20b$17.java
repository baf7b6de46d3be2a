/*
 * Takes the track details for one audio item and shows them in dialog 2 of the
 * Audioplayer_1611820986_c67a8be20b activity, after removing dialog 3 and hiding its on-screen
 * menu. Title and file name come from the item; artist, album and year come from the result, or
 * are blank when it is null. The comment is always blank.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820986_c67a8be20b$17 implements InfoCallback {
    final Audioplayer_1611820986_c67a8be20b activity;
    final AudioItem item;

    Audioplayer_1611820986_c67a8be20b$17(Audioplayer_1611820986_c67a8be20b activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1611820986_c67a8be20b.hideOnScreenmenu(this.activity);
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoComment = "";
        this.activity.infoFileName = this.item.file;
        // The fields are filled before updateTrackInfo and showDialog, so the dialog shows this
        // item's values.
        Audioplayer_1611820986_c67a8be20b.updateTrackInfo(this.activity);
        this.activity.infoDialogShown = true;
        Audioplayer_1611820986_c67a8be20b.refreshDisplay(this.activity);
        this.activity.showDialog(2);
    }
}
