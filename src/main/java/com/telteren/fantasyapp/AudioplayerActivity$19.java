package com.telteren.fantasyapp;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure to get track info in a long toast.
 */
final class AudioplayerActivity$19 implements Runnable { 
	final AudioplayerActivity this$0; 
	AudioplayerActivity$19(AudioplayerActivity activity) {
		this$0 = activity;
	}
	@Override
	public final void run() { 
		// Closes dialog 3 and shows only a toast. No info dialog is opened.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show(); 
	} 
}
