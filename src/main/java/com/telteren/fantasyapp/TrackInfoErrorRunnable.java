/*
 * Runnable for a failed track info lookup: closes dialog 3 and shows the unable_to_get_track_info
 * string as a long toast, without opening dialog 2.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

/** Track info error runnable */
final class TrackInfoErrorRunnable implements Runnable {

    final AudioplayerActivity player;

    TrackInfoErrorRunnable(final AudioplayerActivity player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
