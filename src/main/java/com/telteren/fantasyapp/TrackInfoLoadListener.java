package com.telteren.fantasyapp;

/**
 * Receives the result of loading the track of an audio item.
 */
final class TrackInfoLoadListener implements Downloader.DownloadListener 
{
	/**
	 * Keeps the requesting activity and item so that a later callback is applied to the item it
	 * was requested for.
	 */
	final Audioplayer_1611821664_378e473f66 activity;
	final AudioItem item;
	
	TrackInfoLoadListener(Audioplayer_1611821664_378e473f66 activity, AudioItem item) 
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onDownloaded(Download track) 
	{
		Audioplayer_1611821664_378e473f66.handleResolvedDownload(activity, item, track);
	}

	@Override
	public final void onError(String e, int type) 
	{
		// Only these error types update the activity's status message
		if (type == -3 
				|| type == -1)
		{
			activity.mStatus = e;
		}
	}
}
