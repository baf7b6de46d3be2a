/*
 * Closes dialog 3 and shows a long toast with the string saying that track info could not be
 * obtained.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class Audioplayer_1611821450_978c2d6358$19
        implements Runnable {
    final Audioplayer_1611821450_978c2d6358 audioplayer;

    Audioplayer_1611821450_978c2d6358$19(Audioplayer_1611821450_978c2d6358 activity) {
        audioplayer = activity;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
