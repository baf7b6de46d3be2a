package com.telteren.fantasyapp;

/**
 * Fallback that shows dialog 2 with only the item's title and location, every other info field
 * blank.
 */
final class Audioplayer_1611821614_856876323a$18 implements Runnable {
    final Audioplayer_1611821614_856876323a this$0;
    final AudioItem item;

    Audioplayer_1611821614_856876323a$18(Audioplayer_1611821614_856876323a this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.dismissLoading();
        // Playback is reset before the fields are filled, whereas the track info callback resets
        // it after updateDisplay.
        this.this$0.resetPlayback();
        this.this$0.infoTitle = this.item.title;
        this.this$0.infoAlbum = "";
        this.this$0.infoArtist = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoLocation =  this.item.file;
        this.this$0.updateDisplay();
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}
