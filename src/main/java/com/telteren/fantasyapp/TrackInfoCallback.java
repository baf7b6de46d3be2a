package com.telteren.fantasyapp;

/** Track info callback */
final class TrackInfoCallback implements InfoCallback {

    final AudioplayerActivity player;
    final AudioItem item;

    TrackInfoCallback(final AudioplayerActivity player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        player.removeDialog(3);
        AudioplayerActivity.access$5300(player);
        player.title = item.title;

        // Null info clears artist, album and genre, so values from the previous track never carry
        // over.
        if (info != null) {
            player.artist = info.artist;
            player.album = info.album;
            player.genre = info.genre;
        } else {
            player.artist = "";
            player.album = "";
            player.genre = "";
        }

        // comment is cleared even when info is present.
        player.comment = "";
        player.path = item.path;
        AudioplayerActivity.access$5100(player);
        player.loaded = true;
        AudioplayerActivity.access$5500(player);
        player.showDialog(2);
    }

}
