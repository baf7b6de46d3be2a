package com.telteren.fantasyapp;

import android.widget.Toast;

final class Audioplayer_1611821254_9c44e328f3$19 implements Runnable {
    final /* synthetic */ Audioplayer_1611821254_9c44e328f3 this$0;

    Audioplayer_1611821254_9c44e328f3$19(Audioplayer_1611821254_9c44e328f3 player) {
        this.this$0 = player;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first, as in the other handlers.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
