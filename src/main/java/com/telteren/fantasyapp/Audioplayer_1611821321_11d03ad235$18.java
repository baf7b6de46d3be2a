/*
 * Fallback that removes dialog 3, closes the request and shows dialog 2 for one item. Only the
 * title and file link are filled in, and every other info field is emptied.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821321_11d03ad235$18 implements Runnable {

  final Audioplayer_1611821321_11d03ad235 activity;

  final AudioItem item;

  Audioplayer_1611821321_11d03ad235$18(Audioplayer_1611821321_11d03ad235 activity,
                                       AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {

    activity.removeDialog(0x3);

    Audioplayer_1611821321_11d03ad235.finishTrackInfoRequest(activity);

    // Views are refreshed here before the fields are filled and trackInfoShown is set, unlike the
    // callback in $17, which refreshes afterwards.
    Audioplayer_1611821321_11d03ad235.refreshViews(activity);

    activity.infoTitle = item.title;
    activity.infoAuthor = "";
    activity.infoDescription = "";
    activity.infoDate = "";
    activity.infoComment = "";
    activity.infoLink = item.file;
    Audioplayer_1611821321_11d03ad235.updateTrackInfo(activity);
    activity.trackInfoShown = true;
    activity.showDialog(0x2);
  }
}
