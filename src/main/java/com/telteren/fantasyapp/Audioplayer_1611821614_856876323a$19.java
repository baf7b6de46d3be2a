/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class Audioplayer_1611821614_856876323a$19 implements Runnable {
    final Audioplayer_1611821614_856876323a activity;

    Audioplayer_1611821614_856876323a$19(Audioplayer_1611821614_856876323a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Leaves the loading indicator and info fields untouched.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
