package com.telteren.fantasyapp;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast instead of the info dialog.
 */
final class InfoErrorRunnable implements Runnable {
    final /* synthetic */ Audioplayer_1611819883_1a566044ff this$0;

    InfoErrorRunnable(Audioplayer_1611819883_1a566044ff audioplayer_1611819883_1a566044ff) {
        this.this$0 = audioplayer_1611819883_1a566044ff;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
