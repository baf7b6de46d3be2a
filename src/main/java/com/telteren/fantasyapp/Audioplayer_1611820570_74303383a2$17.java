/*
 * Track-info callback: it removes dialog 3, hides the on-screen menu, fills the activity's info
 * fields from the returned TrackInfo and the item, then shows dialog 2.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820570_74303383a2$17
        implements InfoCallback {
    final Audioplayer_1611820570_74303383a2 outer;

    final AudioItem item;

    Audioplayer_1611820570_74303383a2$17(Audioplayer_1611820570_74303383a2 activity,
                                         AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1611820570_74303383a2.hideOnScreenmenu(this.outer);

        // Title and description always come from the item, not from TrackInfo.
        this.outer.infoTitle = this.item.title;

        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;

        // All info fields are assigned before updateTrackInfo and showDialog(2) run, and
        // infoDialogShown is set before refreshDisplay.
        Audioplayer_1611820570_74303383a2.updateTrackInfo(this.outer);
        this.outer.infoDialogShown = true;
        Audioplayer_1611820570_74303383a2.refreshDisplay(this.outer);
        this.outer.showDialog(2);

    }
}
