/*
 * Runnable that closes the waiting dialog and shows a long toast saying the track info could not
 * be fetched.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final AudioplayerActivity player;
	
	TrackInfoErrorTask(AudioplayerActivity act) {
		this.player = act;
	}

	@Override public final void run() {
		//Dialog 3 waits for the track info.
		player.removeDialog(3);
		// The activity doubles as the toast's Context.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
