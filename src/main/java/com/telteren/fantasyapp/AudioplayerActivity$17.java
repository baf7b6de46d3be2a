package com.telteren.fantasyapp;

final class AudioplayerActivity$17 implements InfoCallback { 
	final AudioplayerActivity this$0; 
	final AudioItem val$a; 
	AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item) {
		this$0 = activity;
		val$a = item;
	} 
	@Override
	public final void onInfo(TrackInfo info) { 
		this$0.removeDialog(3);
		AudioplayerActivity.access$5300(this$0); 
		this$0.infoFile = val$a.file;
		// A null result still opens dialog 2, with empty title, artist and album. The file and
		// description always come from the item.
		if (null != info) { 
			this$0.infoTitle = info.title; 
			this$0.infoArtist = info.artist; 
			this$0.infoAlbum = info.album; 
		} else { 
			this$0.infoTitle = ""; 
			this$0.infoArtist = ""; 
			this$0.infoAlbum = ""; 
		} 
		this$0.infoNotes = "";
		this$0.infoDescription = val$a.description; 
		AudioplayerActivity.access$5100(this$0); 
		this$0.infoReady = true; 
		AudioplayerActivity.access$5500(this$0);
		this$0.showDialog(2);
	}
}
