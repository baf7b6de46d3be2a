/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class Audioplayer_1611820654_6d378d57df$19 implements Runnable {
    final Audioplayer_1611820654_6d378d57df activity;

    Audioplayer_1611820654_6d378d57df$19(Audioplayer_1611820654_6d378d57df activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
