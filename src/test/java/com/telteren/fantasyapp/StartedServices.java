/*
 * Stands in for the system's service handling in tests. The constructor resets static state,
 * installs the executor and media fakes, and creates the audio cache so later binds resolve to it.
 * start builds a service or reuses one kept in running, then delivers the intent. run pops each
 * intent recorded by the shadow application and passes it to start, idling the main looper between
 * starts.
 */
package com.telteren.fantasyapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the system's part under Robolectric: runs each service that the app started. An
 * IntentService handles its intent on its worker thread and stops; any other service stays.
 */
final class StartedServices {

    /**
     * Keyed by service class. It holds the audio cache and every non-IntentService that was
     * started, so a second start reaches the same instance through onStartCommand instead of a new
     * onCreate.
     */
    final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

    /**
     * Shared across all starts; the first start sends id 1, the next 2, and so on.
     */
    private int startId;

    /**
     * Each test gets a new application, while static state of the app and the Support Library
     * outlives it: the broadcast manager (with the receivers of earlier tests) and the playlist.
     */
    StartedServices() {
        // Clearing the singleton field makes the next getInstance call build a new manager with no
        // receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        PlaylistManager.setPlaylist(null);
        // An AsyncTask works at once on the calling thread; its result comes on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The device's media player takes any file: one second long, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The player binds the audio cache: the system creates it and hands its binder over.
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate. Storing the controller lets a later start of this class reuse
        // the instance instead of building a second one.
        ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
        running.put(AudioCacheService.class, cache);
        // Any bindService to this component now receives the cache's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.get().onBind(new Intent()));
    }

    /** Runs the started services, and those they start, until none is left. */
    void run() {
        Intent intent;
        // Idling first lets work that was already posted start its services before the queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // Each call removes one recorded start. Services started while the looper idles are added
        // to the queue, so the loop only ends when nothing new has been started.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A bind is recorded as a start too; the bound cache was created already.
            if (!intent.filterEquals(new Intent(app, AudioCacheService.class))) {
                start(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T start(Intent intent) {
        Class<T> type;
        try {
            type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An intent naming a class that does not exist fails the test.
            throw new AssertionError(e);
        }
        ServiceController<T> controller = (ServiceController<T>) running.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
        }
        // The flags are 0, and the start id is the next value of the shared counter.
        controller.withIntent(intent).startCommand(0, ++startId);
        T service = controller.get();
        if (service instanceof IntentService) {
            // IntentService hands the intent to a handler on its own looper. Idling that looper
            // runs onHandleIntent here, on the test thread. The controller is then destroyed and
            // never stored, so the next start builds a new instance.
            Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
            shadowOf(worker).idle();
            controller.destroy();
        } else {
            running.put(type, controller);
        }
        return service;
    }
}
