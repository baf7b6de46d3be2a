package com.telteren.fantasyapp;

final class Audioplayer_1611821254_9c44e328f3$17 implements InfoCallback {
    final /* synthetic */ AudioItem val$item;
    final /* synthetic */ Audioplayer_1611821254_9c44e328f3 this$0;

    Audioplayer_1611821254_9c44e328f3$17(Audioplayer_1611821254_9c44e328f3 player, AudioItem audioItem) {
        this.this$0 = player;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the info fields are filled. Dialog 2 is shown last, after
        // every field is set.
        this.this$0.removeDialog(3);
        Audioplayer_1611821254_9c44e328f3.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // With no track info, artist, album and genre become empty strings instead of null.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        Audioplayer_1611821254_9c44e328f3 player = this.this$0;
        // The comment field is always cleared, whatever the track info holds.
        this.this$0.infoComment = "";
        player.infoPath = this.val$item.file;
        Audioplayer_1611821254_9c44e328f3.access$5100(this.this$0);
        this.this$0.trackInfoShown = true;
        Audioplayer_1611821254_9c44e328f3.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
