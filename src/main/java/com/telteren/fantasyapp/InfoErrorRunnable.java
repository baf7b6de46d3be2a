/*
 * Removes dialog 3 and shows a long toast that track info could not be obtained.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class InfoErrorRunnable implements Runnable {
    final Audioplayer_1611819883_1a566044ff activity;

    InfoErrorRunnable(Audioplayer_1611819883_1a566044ff activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
