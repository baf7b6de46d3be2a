package com.telteren.fantasyapp;

import android.widget.Toast;

/**
 * Dismisses the dialog and tells the user that the track information could not be fetched
 */
final class TrackInfoErrorRunnable implements Runnable 
{
	final Audioplayer_1611821664_378e473f66 activity;
	
	TrackInfoErrorRunnable(Audioplayer_1611821664_378e473f66 activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public final void run() 
	{
		// Only closes dialog 3 and shows the toast; the selected-track fields stay unchanged.
		activity.removeDialog(3);
		Toast.makeText(
				activity, 
				R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
