/*
 * Test receiver that registers itself with the app's LocalBroadcastManager for the given actions
 * when constructed and keeps every matching intent in arrival order; names turns them into short
 * strings for assertions.
 */
package com.telteren.fantasyapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the local broadcasts of the given actions, in order.
 */
final class Broadcasts extends BroadcastReceiver {

    final List<Intent> received = new ArrayList<>();

    Broadcasts(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // An intent matches only if every category it carries is in the filter, so DEFAULT admits
        // broadcasts sent with that category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    /** The last part of each action, with the extra named, such as "DOWNLOADED a.mp3". */
    List<String> names(String extra) {
        List<String> names = new ArrayList<>();
        for (Intent intent : received) {
            String action = intent.getAction();
            String value = intent.getStringExtra(extra);
            // With no dot, lastIndexOf gives -1 and the whole action is kept; a null extra, as
            // PlayerTest passes, leaves the bare name.
            names.add(action.substring(action.lastIndexOf('.') + 1)
                    + (value != null ? " " + AudioCacheService.fileNameOf(value) : ""));
        }
        return names;
    }
}
