package com.telteren.fantasyapp;

final class Audioplayer_1611821254_9c44e328f3$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1611821254_9c44e328f3 activity;

    Audioplayer_1611821254_9c44e328f3$18(Audioplayer_1611821254_9c44e328f3 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fills the same fields as the null-info case in the InfoCallback. Here refreshDisplay runs
        // before the fields are set, not after.
        this.activity.removeDialog(3);
        Audioplayer_1611821254_9c44e328f3.hideOnScreenmenu(this.activity);
        Audioplayer_1611821254_9c44e328f3.refreshDisplay(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.file;
        Audioplayer_1611821254_9c44e328f3.updateTrackInfo(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
