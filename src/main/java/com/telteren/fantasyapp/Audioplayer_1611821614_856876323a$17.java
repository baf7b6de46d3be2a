package com.telteren.fantasyapp;

/**
 * Track info callback for one item that fills the info fields and then shows dialog 2.
 */
final class Audioplayer_1611821614_856876323a$17 implements InfoCallback {
    final Audioplayer_1611821614_856876323a this$0;
    final AudioItem item;

    Audioplayer_1611821614_856876323a$17(Audioplayer_1611821614_856876323a this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.dismissLoading();
        // The title and location always come from the item. Only album, artist and genre come from
        // the track info.
        this.this$0.infoTitle =  this.item.title;
        if (trackInfo != null) {
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            this.this$0.infoAlbum = "";
            this.this$0.infoArtist = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoLocation =  this.item.file;
        this.this$0.updateDisplay();
        // infoReady is set only after the display has been updated, just before the dialog is
        // shown.
        this.this$0.infoReady = true;
        this.this$0.resetPlayback();
        this.this$0.showDialog(2);
    }
}
