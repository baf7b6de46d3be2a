/*
 * Error path for a track-info request: removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string, leaving every info field untouched.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class Audioplayer_1611821321_11d03ad235$19 implements Runnable {

  final Audioplayer_1611821321_11d03ad235 activity;

  Audioplayer_1611821321_11d03ad235$19(Audioplayer_1611821321_11d03ad235 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {

    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
