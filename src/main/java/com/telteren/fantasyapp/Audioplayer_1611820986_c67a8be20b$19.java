/*
 * Removes dialog 3 from the Audioplayer_1611820986_c67a8be20b activity and shows a long toast
 * saying that track info could not be obtained.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class Audioplayer_1611820986_c67a8be20b$19 implements Runnable {
    final Audioplayer_1611820986_c67a8be20b activity;

    Audioplayer_1611820986_c67a8be20b$19(Audioplayer_1611820986_c67a8be20b activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
