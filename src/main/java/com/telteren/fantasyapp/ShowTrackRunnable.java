/*
 * Runnable that closes dialog 3, hides the on-screen menu and refreshes the display, then fills
 * the player's info fields from the item alone and opens dialog 2 with showingTrackInfo set.
 */
package com.telteren.fantasyapp;

/** Show track runnable */
final class ShowTrackRunnable implements Runnable {

    final AudioplayerActivity player;
    final AudioItem item;

    ShowTrackRunnable(final AudioplayerActivity player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        AudioplayerActivity.hideOnScreenmenu(player);
        AudioplayerActivity.refreshDisplay(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoDescription = item.description;
        // Runs only after every info field is assigned, so it uses this item's values rather than
        // the previous track's.
        AudioplayerActivity.updateTrackInfo(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

}
