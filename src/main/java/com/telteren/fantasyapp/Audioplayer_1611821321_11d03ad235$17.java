/*
 * Handles track details arriving for one audio item. It removes dialog 3 and closes the request,
 * then fills the activity's info fields and refreshes the views before showing dialog 2. The title
 * and link always come from the item, and the artist, comment and year come from the reply.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821321_11d03ad235$17
        implements InfoCallback {
    final Audioplayer_1611821321_11d03ad235 activity;
    final AudioItem item;

    Audioplayer_1611821321_11d03ad235$17(Audioplayer_1611821321_11d03ad235 activity,
                                         AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo vidinf) {
        activity.removeDialog(3);
        Audioplayer_1611821321_11d03ad235.finishTrackInfoRequest(activity);
        activity.infoTitle = item.title;
        if (vidinf != null) {
            activity.infoAuthor = vidinf.artist;
            activity.infoDescription = vidinf.comment;
            activity.infoDate = vidinf.year;
        } else {
            activity.infoAuthor = "";
            activity.infoDescription = "";
            activity.infoDate = "";
        }
        activity.infoComment = "";
        activity.infoLink = item.file;
        Audioplayer_1611821321_11d03ad235.updateTrackInfo(activity);
        activity.trackInfoShown = true;
        Audioplayer_1611821321_11d03ad235.refreshViews(activity);
        activity.showDialog(2);
    }
}
