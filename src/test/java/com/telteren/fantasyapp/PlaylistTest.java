/*
 * Drives PlaylistManager the way the system would, by starting it with an explicit intent, then
 * checks the status it records and the error broadcasts it sends. Each test gets a fresh
 * StartedServices, which clears static state, and setUp then registers a receiver that collects
 * error statuses.
 */
package com.telteren.fantasyapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final List<String> errors = new ArrayList<>();

    /**
     * Built as a field, so it runs before setUp; the receiver therefore registers with the
     * broadcast manager this constructor has just reset.
     */
    private final StartedServices services = new StartedServices();

    @Before
    public void setUp() {
        IntentFilter filter = new IntentFilter(PlaylistManager.getPrefix() + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Collects the STATUS extra of each error broadcast in delivery order, so a
                // repeated error would show up as a second entry.
                errors.add(intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.STATUS"));
            }
        }, filter);
    }

    private void handle(String action) {
        Intent intent = new Intent(PlaylistManager.getPrefix() + action, null, app, PlaylistManager.class);
        services.start(intent);
        // Runs whatever the service posted to the main looper, such as queued local broadcasts,
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void expandWithoutPlaylistEndsInError() {
        handle("action.EXPAND");
        assertEquals(PlaylistStatus.ERROR_EXPANDING, PlaylistManager.getStatus(app));
        assertEquals(Arrays.asList("ERROR_EXPANDING"), errors);
    }
}
