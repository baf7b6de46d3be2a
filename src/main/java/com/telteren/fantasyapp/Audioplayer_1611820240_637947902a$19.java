/*
 * Runnable for a failed track-info fetch: it closes dialog 3 and shows a long toast saying track
 * info could not be fetched.
 */
package com.telteren.fantasyapp;

import android.widget.Toast;

final class Audioplayer_1611820240_637947902a$19
    implements Runnable
{
    
    Audioplayer_1611820240_637947902a$19(Audioplayer_1611820240_637947902a audioplayer)
    {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run()
    {
        this.audioplayer.removeDialog(3);
        // The player itself supplies the Context the Toast needs, and the message text comes from
        // the string resource.
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1611820240_637947902a audioplayer;
}
