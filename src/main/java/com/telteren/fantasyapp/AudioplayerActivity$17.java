package com.telteren.fantasyapp;

final class AudioplayerActivity$17 implements InfoCallback { 
	final AudioplayerActivity this$0; 
	final AudioItem val$a; 
	AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item) {
		this$0 = activity;
		val$a = item;
	} 
	@Override
	public final void onTrackInfo(TrackInfo info) { 
		// Dialog 3 is closed before dialog 2 opens, so the two are never shown together.
		this$0.removeDialog(3);
		AudioplayerActivity.access$5300(this$0); 
		this$0.infoTitle = val$a.title;
		// Every info field is assigned on both paths, so nothing from a previously shown item
		// remains; without track info, artist, album and genre become empty strings.
		if (null != info) { 
			this$0.infoArtist = info.artist; 
			this$0.infoAlbum = info.album; 
			this$0.infoGenre = info.genre; 
		} else { 
			this$0.infoArtist = ""; 
			this$0.infoAlbum = ""; 
			this$0.infoGenre = ""; 
		} 
		this$0.infoComment = "";
		this$0.infoDescription = val$a.description; 
		AudioplayerActivity.access$5100(this$0); 
		// Set before showDialog(2), so the dialog is built with the flag already true.
		this$0.showingTrackInfo = true; 
		AudioplayerActivity.access$5500(this$0);
		this$0.showDialog(2);
	}
}
