package com.telteren.fantasyapp;

/**
 * Forwards download events for one AudioItem to the activity.
 */
final class AudioItemCallback implements Downloader.DownloadListener {
	final AudioplayerActivity player;
	final AudioItem item;
	
	AudioItemCallback(AudioplayerActivity act, AudioItem item) {
		player = act;
		this.item = item;
	}
	
	@Override public final void onDownloaded(Download downloadItem) {
		player.handleResolvedDownload(item, downloadItem);
	}
	
	/**
	 * Other types leave downloadError untouched, so an earlier kept message stays.
	 */
	@Override public final void onError(String message, int type) {
		//Only the messages for error types -3 and -1 are kept.
		if (type == -3 || type == -1) {
			player.downloadError = message;
		}
	}
}
