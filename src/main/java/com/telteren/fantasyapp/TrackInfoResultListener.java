/*
 * Copies one audio item's track info into the activity's selected-track fields, then refreshes the
 * display and shows dialog 2 after removing dialog 3.
 */
package com.telteren.fantasyapp;

/**
 * Launches the Track information dialog
 *
 */
final class TrackInfoResultListener implements InfoCallback
{
	final Audioplayer_1611821664_378e473f66 activity;
	final AudioItem item;
	
	TrackInfoResultListener(Audioplayer_1611821664_378e473f66 activity, AudioItem item) 
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) 
	{
		activity.removeDialog(3);
		Audioplayer_1611821664_378e473f66.hideOnScreenmenu(activity);
		activity.mSelectedTitle = item.title;
		
		// A null info still leads to the dialog, with album, artist and comment set to empty
		// strings.
		if (info != null)
		{
			activity.mSelectedAlbum = info.album;
			activity.mSelectedArtist = info.artist;
			activity.mSelectedComment = info.comment;
		}
		else 
		{
			activity.mSelectedAlbum = ""; //$NON-NLS-1$
			activity.mSelectedArtist = ""; //$NON-NLS-1$
			activity.mSelectedComment = ""; //$NON-NLS-1$
		}
		
		// Genre is cleared on every result, even when info is present.
		activity.mSelectedGenre = ""; //$NON-NLS-1$
		activity.mSelectedDescription = item.description;
		// Called only after every selected field is set for this item.
		Audioplayer_1611821664_378e473f66.updateTrackInfo(activity);
		activity.mShowTrackInfo = true;
		Audioplayer_1611821664_378e473f66.refreshDisplay(activity);
		activity.showDialog(2);
	}
}
