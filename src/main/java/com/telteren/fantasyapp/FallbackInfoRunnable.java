/*
 * Fills the activity's track info fields from the AudioItem alone, with title and file and every
 * other field blank, then opens the info dialog.
 */
package com.telteren.fantasyapp;

final class FallbackInfoRunnable implements Runnable {
    final Audioplayer_1611819883_1a566044ff activity;
    final AudioItem item;

    FallbackInfoRunnable(Audioplayer_1611819883_1a566044ff activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and the menu hidden before dialog 2 is shown.
        this.activity.removeDialog(3);
        Audioplayer_1611819883_1a566044ff.hideOnScreenmenu(this.activity);
        Audioplayer_1611819883_1a566044ff.refreshDisplay(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.file;
        Audioplayer_1611819883_1a566044ff.updateTrackInfo(this.activity);
        // Set before showDialog so the activity knows the dialog was asked for.
        this.activity.infoDialogRequested = true;
        this.activity.showDialog(2);
    }
}
