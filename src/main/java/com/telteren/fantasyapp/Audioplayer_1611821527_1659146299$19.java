/*
 * Runnable that closes dialog 3 and shows a long toast using the unable_to_get_track_info string.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class Audioplayer_1611821527_1659146299$19 implements Runnable {

    final Audioplayer_1611821527_1659146299 activity;

    Audioplayer_1611821527_1659146299$19(Audioplayer_1611821527_1659146299 audioplayer) {
        this.activity = audioplayer;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
