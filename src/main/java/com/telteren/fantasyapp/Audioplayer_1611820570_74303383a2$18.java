/*
 * Fallback that opens the same info dialog as the TrackInfo callback but with only the item's
 * title and description. Artist, album, genre and comment are blank here.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611820570_74303383a2$18 implements Runnable {
    final Audioplayer_1611820570_74303383a2 outer;

    final AudioItem item;

    Audioplayer_1611820570_74303383a2$18(Audioplayer_1611820570_74303383a2 activity,
                                         AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1611820570_74303383a2.hideOnScreenmenu(this.outer);
        // Unlike the TrackInfo callback, refreshDisplay runs here before the info fields are set
        // and before infoDialogShown becomes true.
        Audioplayer_1611820570_74303383a2.refreshDisplay(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoDescription = this.item.description;

        Audioplayer_1611820570_74303383a2.updateTrackInfo(this.outer);
        this.outer.infoDialogShown = true;
        this.outer.showDialog(2);
    }
}
