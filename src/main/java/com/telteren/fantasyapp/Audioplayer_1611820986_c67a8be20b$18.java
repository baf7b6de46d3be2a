package com.telteren.fantasyapp;

/**
 * Fallback that opens info dialog 2 with only the item's title and file name. Artist, album, year
 * and comment are empty.
 */
final class Audioplayer_1611820986_c67a8be20b$18 implements Runnable {
    final Audioplayer_1611820986_c67a8be20b this$0;
    final AudioItem val$item;

    Audioplayer_1611820986_c67a8be20b$18(Audioplayer_1611820986_c67a8be20b audioplayer_1611820986_c67a8be20b, AudioItem item) {
        this.this$0 = audioplayer_1611820986_c67a8be20b;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1611820986_c67a8be20b.access$5300(this.this$0);
        Audioplayer_1611820986_c67a8be20b.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoFileName = this.val$item.file;
        Audioplayer_1611820986_c67a8be20b.access$5100(this.this$0);
        this.this$0.infoDialogShown = true;
        this.this$0.showDialog(2);
    }
}
