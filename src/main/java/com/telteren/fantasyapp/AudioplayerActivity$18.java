package com.telteren.fantasyapp;

/**
 * Fallback when no track info is available: shows dialog 2 with only the item's title and
 * description, every other info field cleared.
 */
final class AudioplayerActivity$18 implements Runnable { 
	final AudioplayerActivity activity; 
	final AudioItem item; 
	AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	} 
	@Override
	public final void run() { 
		// This opens the same dialog as a null info result, but refreshDisplay is called before the
		// fields are filled.
		activity.removeDialog(3);
		AudioplayerActivity.hideOnScreenmenu(activity); 
		AudioplayerActivity.refreshDisplay(activity); 
		activity.infoTitle = item.title; 
		activity.infoArtist = ""; 
		activity.infoAlbum = ""; 
		activity.infoGenre = ""; 
		activity.infoComment = ""; 
		// The title and description always come from the item itself.
		activity.infoDescription = item.description; 
		AudioplayerActivity.updateTrackInfo(activity); 
		activity.showingTrackInfo = true; 
		activity.showDialog(2);
	} 
}
