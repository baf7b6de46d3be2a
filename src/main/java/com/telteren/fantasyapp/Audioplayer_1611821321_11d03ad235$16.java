/*
 * Links a download request back to the activity for one audio item. A completed download is passed
 * to playTrack together with that item.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821321_11d03ad235$16 implements Downloader.DownloadListener {

  final Audioplayer_1611821321_11d03ad235 activity;

  final AudioItem item;

  Audioplayer_1611821321_11d03ad235$16(Audioplayer_1611821321_11d03ad235 activity,
                                       AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onDownloaded(Download vid) {

    Audioplayer_1611821321_11d03ad235.playTrack(activity, item, vid);
  }

  @Override
  public final void onError(String status, int httpcode) {

    // Only codes -3 and -1 store the status text; any other code is ignored and leaves the last
    // message unchanged.
    if ((httpcode == -3) || (httpcode == -1))
      activity.lastErrorMessage = status;
  }
}
