/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained, without changing
 * any of the activity's track fields.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class Audioplayer_1611820385_c654def1cd$19 implements Runnable {

    final Audioplayer_1611820385_c654def1cd activity;

    Audioplayer_1611820385_c654def1cd$19(Audioplayer_1611820385_c654def1cd based) {
        super();
        activity = based;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
