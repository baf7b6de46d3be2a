package com.telteren.fantasyapp;

/**
 * Fallback when no track info is available: shows dialog 2 with only the item's title and
 * description, every other info field cleared.
 */
final class AudioplayerActivity$18 implements Runnable { 
	final AudioplayerActivity this$0; 
	final AudioItem val$a; 
	AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item) {
		this$0 = activity;
		val$a = item;
	} 
	@Override
	public final void run() { 
		// This opens the same dialog as a null info result, but access$5500 is called before the
		// fields are filled.
		this$0.removeDialog(3);
		AudioplayerActivity.access$5300(this$0); 
		AudioplayerActivity.access$5500(this$0); 
		this$0.infoTitle = val$a.title; 
		this$0.infoArtist = ""; 
		this$0.infoAlbum = ""; 
		this$0.infoGenre = ""; 
		this$0.infoComment = ""; 
		// The title and description always come from the item itself.
		this$0.infoDescription = val$a.description; 
		AudioplayerActivity.access$5100(this$0); 
		this$0.showingTrackInfo = true; 
		this$0.showDialog(2);
	} 
}
