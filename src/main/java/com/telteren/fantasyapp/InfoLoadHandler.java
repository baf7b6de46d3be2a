package com.telteren.fantasyapp;

/**
 * Opens info dialog 2 for an item once its track info arrives, replacing dialog 3.
 */
final class InfoLoadHandler implements InfoCallback {
    final /* synthetic */ Audioplayer_1611819883_1a566044ff this$0;
    final /* synthetic */ AudioItem val$item;

    InfoLoadHandler(Audioplayer_1611819883_1a566044ff audioplayer_1611819883_1a566044ff, AudioItem audioItem) {
        this.this$0 = audioplayer_1611819883_1a566044ff;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1611819883_1a566044ff.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // A null result still opens the dialog, with blank artist, album and genre. Title and
        // location always come from the item.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.val$item.file;
        Audioplayer_1611819883_1a566044ff.access$5100(this.this$0);
        this.this$0.infoDialogRequested = true;
        Audioplayer_1611819883_1a566044ff.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
