package com.telteren.fantasyapp;

/**
 * Fallback when no track info is available. Every metadata field is blanked and only the title and
 * file name of the item are kept.
 */
final class Audioplayer$18 implements Runnable {

    final AudioItem audioItem;

    final Audioplayer activity;

    Audioplayer$18(Audioplayer audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer.access$5300(activity);
        Audioplayer.access$5500(activity);
        activity.trackTitle = audioItem.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackGenre = "";
        activity.trackFileName = audioItem.fileName;
        Audioplayer.access$5100(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }

}
