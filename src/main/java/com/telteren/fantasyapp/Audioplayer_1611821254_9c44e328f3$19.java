/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string; unlike the
 * track info paths, it opens no info dialog.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class Audioplayer_1611821254_9c44e328f3$19 implements Runnable {
    final Audioplayer_1611821254_9c44e328f3 activity;

    Audioplayer_1611821254_9c44e328f3$19(Audioplayer_1611821254_9c44e328f3 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
