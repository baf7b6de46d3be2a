package com.telteren.fantasyapp;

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
		this$0.infoFile = val$a.file;
		this$0.infoTitle = ""; 
		this$0.infoArtist = ""; 
		this$0.infoAlbum = ""; 
		this$0.infoNotes = ""; 
		this$0.infoDescription = val$a.description; 
		AudioplayerActivity.access$5100(this$0); 
		this$0.infoReady = true; 
		this$0.showDialog(2);
	} 
}
