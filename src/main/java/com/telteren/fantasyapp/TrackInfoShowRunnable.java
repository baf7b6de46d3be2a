package com.telteren.fantasyapp;

/**
 * Launches the Track information dialog
 *
 */
final class TrackInfoShowRunnable implements Runnable 
{
	final Audioplayer_1611821664_378e473f66 activity;
	final AudioItem item;
	
	TrackInfoShowRunnable(Audioplayer_1611821664_378e473f66 activity, AudioItem item) 
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() 
	{
		// Matches TrackInfoResultListener with no info, except that refreshDisplay runs before the
		// fields are set rather than after updateTrackInfo.
		activity.removeDialog(3);
		Audioplayer_1611821664_378e473f66.hideOnScreenmenu(activity);
		Audioplayer_1611821664_378e473f66.refreshDisplay(activity);
		activity.mSelectedTitle = item.title;
		activity.mSelectedAlbum = ""; //$NON-NLS-1$
		activity.mSelectedArtist = ""; //$NON-NLS-1$
		activity.mSelectedComment = ""; //$NON-NLS-1$
		activity.mSelectedGenre = ""; //$NON-NLS-1$
		activity.mSelectedDescription = item.description;
		Audioplayer_1611821664_378e473f66.updateTrackInfo(activity);
		activity.mShowTrackInfo = true;
		activity.showDialog(2);
	}
}
