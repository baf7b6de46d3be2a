package com.telteren.fantasyapp;

final class AudioplayerActivity$17 implements TrackInfoListener {
    
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Every info field is assigned on both paths, so nothing from a previously shown item
        // remains; without track info, artist, album and genre become empty strings.
        owner.removeDialog(3);
        AudioplayerActivity.access$5300(owner);
        owner.infoTitle = item.title;
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoPath = item.path;
        AudioplayerActivity.access$5100(owner);
        owner.infoDialogShown = true;
        AudioplayerActivity.access$5500(owner);
        owner.showDialog(2);
    }
}
