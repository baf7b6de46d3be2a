/*
 * Run as a task, this removes the player's dialog 3 and then tells the user with a long toast that
 * the track information could not be obtained.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class Audioplayer_1611820847_915074c1e0$19 implements Runnable
{

    Audioplayer_1611820847_915074c1e0$19(Audioplayer_1611820847_915074c1e0 audioplayer_1611820847_915074c1e0)
    {
        outer = audioplayer_1611820847_915074c1e0;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1611820847_915074c1e0 outer;
}
