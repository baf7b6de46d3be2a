/*
 * Listens for the download of an audio item. A finished download goes to handleResolvedDownload
 * with the activity and the item. Only error codes -3 and -1 store their message in downloadError;
 * other errors are ignored.
 */
package com.telteren.fantasyapp;

final class AudioplayerActivity$16 implements Downloader.DownloadListener { 
	final AudioplayerActivity activity; 
	final AudioItem item; 
	AudioplayerActivity$16(AudioplayerActivity activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onDownloaded(Download download) { 
		AudioplayerActivity.handleResolvedDownload(activity, item, download);
	}
	@Override
	public final void onError(String message, int errorCode) { 
		if ((errorCode == -3) || (errorCode == -1))
			activity.downloadError = message;
	}
}
