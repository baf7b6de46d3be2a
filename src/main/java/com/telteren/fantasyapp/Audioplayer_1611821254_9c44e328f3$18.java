package com.telteren.fantasyapp;

final class Audioplayer_1611821254_9c44e328f3$18 implements Runnable {
    final /* synthetic */ AudioItem val$item;
    final /* synthetic */ Audioplayer_1611821254_9c44e328f3 this$0;

    Audioplayer_1611821254_9c44e328f3$18(Audioplayer_1611821254_9c44e328f3 player, AudioItem audioItem) {
        this.this$0 = player;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        // Fills the same fields as the null-info case in the InfoCallback. Here access$5500 runs
        // before the fields are set, not after.
        this.this$0.removeDialog(3);
        Audioplayer_1611821254_9c44e328f3.access$5300(this.this$0);
        Audioplayer_1611821254_9c44e328f3.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$item.file;
        Audioplayer_1611821254_9c44e328f3.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
