/*
 * Takes the result of a track info lookup for one item and shows it. It closes dialog 3, copies
 * the item's title and description plus the info's artist, album and genre onto the player, then
 * updates, flags and refreshes the display before opening dialog 2.
 */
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
        //Dialog 3 waits for the track info, dialog 2 shows it.
        player.removeDialog(3);
        player.hideOnScreenmenu();
        player.infoTitle = item.title;

        if (info != null) {
            player.infoArtist = info.artist;
            player.infoAlbum = info.album;
            player.infoGenre = info.genre;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }

        player.infoComment = "";
        player.infoDescription = item.description;
        player.updateTrackInfo();
        player.showingTrackInfo = true;
        player.refreshDisplay();
        player.showDialog(2);
    }

}
