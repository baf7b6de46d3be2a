package com.telteren.fantasyapp;

final class TrackInfoCallback implements InfoCallback{
	final AudioplayerActivity player;
	final AudioItem item;
	
	TrackInfoCallback(AudioplayerActivity act, AudioItem item) {
		this.player = act;
		this.item = item;
	}
	
	@Override public final void onTrackInfo(TrackInfo trackInfo) {
		//Dialog 3 waits for the track info, dialog 2 shows it.
		player.removeDialog(3);
		player.hideOnScreenmenu();
		player.infoTitle = item.title;
		// A null trackInfo blanks artist, album and genre, so values from a previous track are not
		// shown.
		if (trackInfo != null) {
			player.infoArtist = trackInfo.artist;
			player.infoAlbum =  trackInfo.album;
			player.infoGenre =  trackInfo.genre;
		} else {
			player.infoArtist  = "";
			player.infoAlbum  = "";
			player.infoGenre  = "";
		}
		player.infoComment = "";
		player.infoDescription = item.description;
		// Runs only after every info field has been set, so the dialog shows this item's values.
		player.updateTrackInfo();
		player.showingTrackInfo = true;
		player.refreshDisplay();
		player.showDialog(2);
	}
}
