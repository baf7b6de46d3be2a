/*
 * Opens the entry editor for one AudioItem without track info: it closes dialog 3 and hides the
 * menu, then fills the entry fields from the item's file and type only, with empty strings for the
 * rest, and opens dialog 2.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821450_978c2d6358$18
        implements Runnable {
    final Audioplayer_1611821450_978c2d6358 audioplayer;
    final AudioItem item;

    Audioplayer_1611821450_978c2d6358$18(Audioplayer_1611821450_978c2d6358 activity, AudioItem audioItem) {
        audioplayer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Audioplayer_1611821450_978c2d6358.hideOnScreenmenu(audioplayer);
        // Here refreshDisplay runs before the fields are set, which is the reverse of the order in
        // $17.
        Audioplayer_1611821450_978c2d6358.refreshDisplay(audioplayer);
        audioplayer.entryUrl = item.file;
        audioplayer.entryTitle = "";
        audioplayer.entryArtist = "";
        audioplayer.entryAlbum = "";
        audioplayer.entryDescription = "";
        audioplayer.entryType = item.type;
        // Runs after the fields are reset, so it sees only the file and type; editingEntry is set
        // before dialog 2 opens.
        Audioplayer_1611821450_978c2d6358.updateTrackInfo(audioplayer);
        audioplayer.editingEntry = true;
        audioplayer.showDialog(2);
    }
}
