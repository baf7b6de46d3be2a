/*
 * Shows dialog 2 of the Audioplayer_1611820986_c67a8be20b activity with only the item's title and
 * file name, leaving artist, album, year and comment blank. It takes the same steps as the
 * track-info callback, except that the display is refreshed before the info fields change rather
 * than after.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820986_c67a8be20b$18 implements Runnable {
    final Audioplayer_1611820986_c67a8be20b activity;
    final AudioItem item;

    Audioplayer_1611820986_c67a8be20b$18(Audioplayer_1611820986_c67a8be20b activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1611820986_c67a8be20b.hideOnScreenmenu(this.activity);
        Audioplayer_1611820986_c67a8be20b.refreshDisplay(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoFileName = this.item.file;
        Audioplayer_1611820986_c67a8be20b.updateTrackInfo(this.activity);
        this.activity.infoDialogShown = true;
        this.activity.showDialog(2);
    }
}
