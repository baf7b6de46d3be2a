/*
 * Fills the activity's track info fields for one item, closes dialog 3, hides the on-screen menu
 * and shows dialog 2. Title and path come from the item; artist, album and genre come from the
 * TrackInfo, or are empty when it is null, and the comment is always empty.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821254_9c44e328f3$17 implements InfoCallback {
    final AudioItem item;
    final Audioplayer_1611821254_9c44e328f3 activity;

    Audioplayer_1611821254_9c44e328f3$17(Audioplayer_1611821254_9c44e328f3 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1611821254_9c44e328f3.hideOnScreenmenu(this.activity);
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        Audioplayer_1611821254_9c44e328f3 player = this.activity;
        this.activity.infoComment = "";
        player.infoPath = this.item.file;
        // updateTrackInfo runs only after all fields are set, and trackInfoShown is set before
        // refreshDisplay and the dialog.
        Audioplayer_1611821254_9c44e328f3.updateTrackInfo(this.activity);
        this.activity.trackInfoShown = true;
        Audioplayer_1611821254_9c44e328f3.refreshDisplay(this.activity);
        this.activity.showDialog(2);
    }
}
