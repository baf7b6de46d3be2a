/*
 * Runnable that closes the waiting dialog, clears the on-screen menu, copies the item's title and
 * description into the player's info fields, then opens the info dialog.
 */
package com.telteren.fantasyapp;

final class TrackDisplayTask implements  Runnable {
	final AudioplayerActivity player;
	final AudioItem item;

	TrackDisplayTask(AudioplayerActivity act, AudioItem item) {
		this.player = act;
		this.item = item;
	}

	@Override public final void run() {
		//Dialog 3 waits for the track info, dialog 2 shows it.
		player.removeDialog(3);
		player.hideOnScreenmenu();
		player.refreshDisplay();
		player.infoTitle = item.title;
		// Artist, album, genre and comment are blanked, so only the title and description carry
		// values from this item.
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoGenre = "";
		player.infoComment = "";
		player.infoDescription = item.description;
		player.updateTrackInfo();
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
