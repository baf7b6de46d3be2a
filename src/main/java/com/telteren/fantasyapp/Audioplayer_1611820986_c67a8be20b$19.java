package com.telteren.fantasyapp;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows the failure as a long toast; Toast duration 1 is LENGTH_LONG.
 */
final class Audioplayer_1611820986_c67a8be20b$19 implements Runnable {
    final Audioplayer_1611820986_c67a8be20b this$0;

    Audioplayer_1611820986_c67a8be20b$19(Audioplayer_1611820986_c67a8be20b audioplayer_1611820986_c67a8be20b) {
        this.this$0 = audioplayer_1611820986_c67a8be20b;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
