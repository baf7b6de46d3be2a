package com.telteren.fantasyapp;

/**
 * Opens the info dialog using the item alone, with blank artist, album, genre and comment, as for
 * a null info result.
 */
final class FallbackInfoRunnable implements Runnable {
    final /* synthetic */ Audioplayer_1611819883_1a566044ff this$0;
    final /* synthetic */ AudioItem val$item;

    FallbackInfoRunnable(Audioplayer_1611819883_1a566044ff audioplayer_1611819883_1a566044ff, AudioItem audioItem) {
        this.this$0 = audioplayer_1611819883_1a566044ff;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1611819883_1a566044ff.access$5300(this.this$0);
        Audioplayer_1611819883_1a566044ff.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.val$item.file;
        Audioplayer_1611819883_1a566044ff.access$5100(this.this$0);
        this.this$0.infoDialogRequested = true;
        this.this$0.showDialog(2);
    }
}
