/*
 * Receives track info for an item and shows it in dialog 2. It removes dialog 3, hides the
 * on-screen menu, fills the info fields from the item and the result, and sets showingTrackInfo.
 * The display is refreshed before the dialog opens.
 */
package com.telteren.fantasyapp;

final class AudioplayerActivity$17 implements InfoCallback { 
	final AudioplayerActivity activity; 
	final AudioItem item; 
	AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	} 
	@Override
	public final void onTrackInfo(TrackInfo info) { 
		activity.removeDialog(3);
		AudioplayerActivity.hideOnScreenmenu(activity); 
		activity.infoTitle = item.title;
		// A null result leaves artist, album and genre empty, but title and description still come
		// from the item.
		if (null != info) { 
			activity.infoArtist = info.artist; 
			activity.infoAlbum = info.album; 
			activity.infoGenre = info.genre; 
		} else { 
			activity.infoArtist = ""; 
			activity.infoAlbum = ""; 
			activity.infoGenre = ""; 
		} 
		activity.infoComment = "";
		activity.infoDescription = item.description; 
		AudioplayerActivity.updateTrackInfo(activity); 
		activity.showingTrackInfo = true; 
		AudioplayerActivity.refreshDisplay(activity);
		activity.showDialog(2);
	}
}
