/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class Audioplayer_1611820570_74303383a2$19 implements Runnable {
    final Audioplayer_1611820570_74303383a2 outer;

    Audioplayer_1611820570_74303383a2$19(Audioplayer_1611820570_74303383a2 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
