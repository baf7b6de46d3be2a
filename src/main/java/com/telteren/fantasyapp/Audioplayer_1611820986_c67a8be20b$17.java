package com.telteren.fantasyapp;

/**
 * Track info result for one item. It closes dialog 3 and fills the info fields before showing
 * dialog 2.
 */
final class Audioplayer_1611820986_c67a8be20b$17 implements InfoCallback {
    final Audioplayer_1611820986_c67a8be20b this$0;
    final AudioItem val$item;

    Audioplayer_1611820986_c67a8be20b$17(Audioplayer_1611820986_c67a8be20b audioplayer_1611820986_c67a8be20b, AudioItem item) {
        this.this$0 = audioplayer_1611820986_c67a8be20b;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1611820986_c67a8be20b.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // A null result still opens the dialog, with artist, album and year left empty.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoFileName = this.val$item.file;
        Audioplayer_1611820986_c67a8be20b.access$5100(this.this$0);
        // Set before the call below and before showDialog, unlike the plain fallback, which calls
        // it earlier.
        this.this$0.infoDialogShown = true;
        Audioplayer_1611820986_c67a8be20b.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
