package com.telteren.fantasyapp;

/**
 * Fallback when no track info is available: shows dialog 2 with only the title and path, every
 * other info field cleared.
 */
final class AudioplayerActivity$18 implements Runnable {
    
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        AudioplayerActivity.access$5300(owner);
        AudioplayerActivity.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoPath = item.path;
        AudioplayerActivity.access$5100(owner);
        owner.infoDialogShown = true;
        owner.showDialog(2);
    }
}
