/*
 * Receives track info for one AudioItem, closes dialog 3 and hides the on-screen menu, fills the
 * activity's entry fields from the item and the info, marks the entry as being edited, refreshes
 * the display and opens dialog 2.
 */
package com.telteren.fantasyapp;

final class Audioplayer_1611821450_978c2d6358$17
        implements InfoCallback {
    final Audioplayer_1611821450_978c2d6358 audioplayer;
    final AudioItem item;

    Audioplayer_1611821450_978c2d6358$17(Audioplayer_1611821450_978c2d6358 activity, AudioItem audioItem) {
        audioplayer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audioplayer.removeDialog(3);
        Audioplayer_1611821450_978c2d6358.hideOnScreenmenu(audioplayer);
        audioplayer.entryUrl = item.file;
        if (trackInfo != null) {
            audioplayer.entryTitle = trackInfo.title;
            audioplayer.entryArtist = trackInfo.artist;
            audioplayer.entryAlbum = trackInfo.album;
        } else {
            // With no track info, the fields are set to empty strings, so dialog 2 never gets
            // nulls or values left from an earlier entry.
            audioplayer.entryTitle = "";
            audioplayer.entryArtist = "";
            audioplayer.entryAlbum = "";
        }
        audioplayer.entryDescription = "";
        audioplayer.entryType = item.type;
        // Called only after every entry field is set, so it works on the new entry.
        Audioplayer_1611821450_978c2d6358.updateTrackInfo(audioplayer);
        audioplayer.editingEntry = true;
        Audioplayer_1611821450_978c2d6358.refreshDisplay(audioplayer);
        audioplayer.showDialog(2);
    }
}
