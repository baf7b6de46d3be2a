package com.telteren.fantasyapp;

/**
 * Receives TrackInfo for an item and copies artist, album and genre into the activity, using
 * blanks when the info is null. The title and location always come from the item and the comment
 * is always blank. The activity is then refreshed and dialog 2 shown.
 */
final class InfoLoadHandler implements InfoCallback {
    final Audioplayer_1611819883_1a566044ff activity;
    final AudioItem item;

    InfoLoadHandler(Audioplayer_1611819883_1a566044ff activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1611819883_1a566044ff.hideOnScreenmenu(this.activity);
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
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.file;
        Audioplayer_1611819883_1a566044ff.updateTrackInfo(this.activity);
        this.activity.infoDialogRequested = true;
        // Runs after the info fields are set, unlike the fallback runnable, which refreshes before
        // setting them.
        Audioplayer_1611819883_1a566044ff.refreshDisplay(this.activity);
        this.activity.showDialog(2);
    }
}
