package com.telteren.fantasyapp;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports the failure to get track info in a long toast.
 */
final class AudioplayerActivity$19 implements Runnable {
    
    final AudioplayerActivity owner;

    AudioplayerActivity$19(AudioplayerActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
