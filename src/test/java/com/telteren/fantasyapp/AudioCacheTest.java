/*
 * Robolectric tests of AudioCacheService against a local TrackServer: downloads through
 * FileDownloader, cache hits, deletion, an HTML answer, a cancel during a download, and named
 * caches that are saved, switched, merged and read back by a new service instance. Intents go in
 * through StartedServices, and two Broadcasts receivers record what the downloader and the cache
 * announce. Each test asserts on the order of those events, on files on disk and on the service's
 * foreground state.
 */
package com.telteren.fantasyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

    private static final String ACTION = "com.telteren.fantasyapp.AudioCache.action.";
    private static final String EXTRA = "com.telteren.fantasyapp.extra.";

    private final StartedServices services = new StartedServices();

    /**
     * Registered when the test object is created, before any intent is sent, so no early broadcast
     * is missed.
     */
    private final Broadcasts downloader = new Broadcasts(FileDownloader.BROADCAST + "DOWNLOADING",
            FileDownloader.BROADCAST + "PROGRESS", FileDownloader.BROADCAST + "DOWNLOADED");

    /**
     * The cache's own outcomes plus the downloader's CANCELLED, which is how a cancelled download
     * shows up.
     */
    private final Broadcasts cacheEvents = new Broadcasts("com.telteren.fantasyapp.AudioCache.broadcast.ALREADY_IN_CACHE",
            "com.telteren.fantasyapp.AudioCache.broadcast.DOWNLOADED",
            "com.telteren.fantasyapp.AudioCache.broadcast.DELETED",
            "com.telteren.fantasyapp.AudioCache.broadcast.ERROR",
            FileDownloader.BROADCAST + "CANCELLED");

    private final TrackServer server;

    /**
     * Only a.mp3 and b.mp3 are served with content here; the other names the tests ask for are
     * left to TrackServer.
     */
    public AudioCacheTest() throws Exception {
        server = new TrackServer();
        server.serve("a.mp3", "first track".getBytes("UTF-8"));
        server.serve("b.mp3", "second track".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Starts the service with one string extra and lets services.run process it before returning
     * the service instance.
     */
    private AudioCacheService send(String action, String extra, String value) {
        Intent intent = new Intent(ACTION + action, null, RuntimeEnvironment.getApplication(), AudioCacheService.class);
        intent.putExtra(EXTRA + extra, value);
        AudioCacheService service = services.start(intent);
        services.run();
        return service;
    }

    /**
     * Starts the service without running, so the test can call its methods before queued work is
     * processed.
     */
    private AudioCacheService startCache() {
        return services.start(new Intent(ACTION + "START", null,
                RuntimeEnvironment.getApplication(), AudioCacheService.class));
    }

    @Test
    public void downloadsTwoTracksThenFindsOneInCacheAndDeletesIt() throws Exception {
        AudioCacheService cache = send("DOWNLOAD", "FROM_URI", server.url("a.mp3"));
        // b is queued, then the cached a is asked for: once b is done, no notification stays.
        cache.download(server.url("b.mp3"));
        cache.download(server.url("a.mp3"));
        services.run();

        // The LinkedHashSet keeps one of each name in first-seen order, so repeated PROGRESS
        // broadcasts count once.
        assertEquals(Arrays.asList("DOWNLOADING a.mp3", "PROGRESS a.mp3", "DOWNLOADED a.mp3",
                "DOWNLOADING b.mp3", "PROGRESS b.mp3", "DOWNLOADED b.mp3"),
                new ArrayList<>(new LinkedHashSet<>(downloader.names(EXTRA + "TO_PATH"))));
        assertEquals("second track", new String(Files.readAllBytes(new File(cache.getPath(server.url("b.mp3"))).toPath()), "UTF-8"));
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getItem(server.url("b.mp3")).status);
        assertTrue(shadowOf(cache).isForegroundStopped());
        assertFalse(shadowOf(cache).isLastForegroundNotificationAttached());

        String pathOfA = cache.getPath(server.url("a.mp3"));
        send("DELETE", "FROM_URI", server.url("a.mp3"));
        // ALREADY_IN_CACHE a comes before DOWNLOADED b: the request for the cached a is answered
        // without waiting behind b's download.
        assertEquals(Arrays.asList("DOWNLOADED a.mp3", "ALREADY_IN_CACHE a.mp3", "DOWNLOADED b.mp3", "DELETED a.mp3"),
                cacheEvents.names(EXTRA + "TO_PATH"));
        assertFalse(new File(pathOfA).exists());
        assertFalse(cache.isDownloaded(server.url("a.mp3")));
        // Deleting a leaves b's file and status untouched.
        assertTrue(cache.isDownloaded(server.url("b.mp3")));
    }

    @Test
    public void anHtmlAnswerEndsInErrorAndStoresNothing() {
        AudioCacheService cache = send("DOWNLOAD", "FROM_URI", server.url("page.html"));
        assertEquals(Arrays.asList("ERROR page.html"), cacheEvents.names(EXTRA + "FILE"));
        // That ERROR is the first cache event recorded, and its message names the refused content
        // type.
        assertTrue(cacheEvents.received.get(0).getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));
        assertEquals(CacheItem.Status.ERROR, cache.getItem(server.url("page.html")).status);
        // Nothing is kept on disk for the refused answer.
        assertFalse(new File(cache.getPath(server.url("page.html"))).exists());
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void cancelDuringASlowDownloadEndsCancelled() throws Exception {
        AudioCacheService cache = startCache();
        String slow = server.url("slow.mp3");
        cache.download(slow);
        // The cache asked for the download by starting FileDownloader; the intent is taken and the
        // service built by hand so the test controls when each command runs.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<FileDownloader> controller = Robolectric.buildService(FileDownloader.class, download).create();
        controller.startCommand(0, 1);
        // Waits until the server has the slow request, so the cancel lands during the transfer;
        // the test fails after 10 seconds.
        assertTrue(server.slowStarted.await(10, TimeUnit.SECONDS));

        cache.cancelDownload(slow);
        // The cancel goes to the same downloader instance as start id 2.
        controller.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        server.releaseSlow();
        // The downloader's worker looper is read by reflection and drained; the main looper then
        // delivers the broadcasts.
        Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
        shadowOf(worker).idle();
        shadowOf(Looper.getMainLooper()).idle();

        // Only CANCELLED: no DOWNLOADED and no ERROR is sent for the partial transfer.
        assertEquals(Arrays.asList("CANCELLED slow.mp3"), cacheEvents.names(EXTRA + "FROM_URI"));
        assertEquals(CacheItem.Status.CANCELLED, cache.getItem(slow).status);
        assertFalse(new File(cache.getPath(slow)).exists());
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void savedCachesSwitchMergeAndLoadInANewInstance() {
        String a = server.url("a.mp3");
        String b = server.url("b.mp3");
        AudioCacheService cache = startCache();
        cache.selectCache("k1");
        send("DOWNLOAD", "FROM_URI", a);
        send("SAVE_CACHE", "FILENAME", "");
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("k1").isFile());

        cache.selectCache("k2");
        send("DOWNLOAD", "FROM_URI", b);
        // Under k2 the map has none of k1's entries.
        assertFalse(cache.contains(a));
        cache.selectCache("k1");
        services.run();
        assertTrue(cache.isDownloaded(a));
        // Back on k1, a is downloaded again and b, added under k2, is absent.
        assertFalse(cache.contains(b));

        cache.mergeCache("k2");
        services.run();
        assertTrue(cache.isDownloaded(a));
        assertTrue(cache.isDownloaded(b));
        // Merging brings k2's entries into k1 and removes k2's file.
        assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("k2").exists());

        // A new process: the service is gone with its registry of maps, the files stay.
        services.running.remove(AudioCacheService.class).destroy();
        services.run();
        AudioCacheService.registerCache("k1", null);
        AudioCacheService next = startCache();
        // The new instance knows nothing of a until k1 is selected; it then has both a and the
        // merged b, so the merge reached k1's file.
        assertFalse(next.contains(a));
        next.selectCache("k1");
        services.run();
        assertTrue(next.isDownloaded(a));
        assertTrue(next.isDownloaded(b));
    }

    @Test
    public void aDownloadFinishedAfterASwitchReachesTheUpdaterAndItsCache() throws Exception {
        String a = server.url("a.mp3");
        AudioCacheService cache = startCache();
        cache.selectCache("k1");
        services.run();
        // The download is queued under k1, and the switch to k2 comes before it runs.
        cache.download(a);
        cache.selectCache("k2");
        services.run();

        assertFalse(cache.contains(a));
        // The finished download is recorded in k1, the cache it was asked under, not in the
        // selected k2; k1's file on disk holds it as DOWNLOADED with a path that exists.
        assertTrue(AudioCacheService.getCache("k1").isDownloaded(a));
        try (DataInputStream in = new DataInputStream(new FileInputStream(
                RuntimeEnvironment.getApplication().getFileStreamPath("k1")))) {
            AudioCacheMap saved = AudioCacheMap.readFrom(in);
            assertTrue(saved.isDownloaded(a));
            assertEquals(CacheItem.Status.DOWNLOADED, saved.getStatus(a));
            assertTrue(new File(saved.getPath(a)).isFile());
        }
        List<String> events = cacheEvents.names(EXTRA + "FROM_URI");
        assertEquals("DOWNLOADED a.mp3", events.get(events.size() - 1));
        // DOWNLOADED a is sent exactly once and is the last event.
        assertEquals(1, Collections.frequency(events, "DOWNLOADED a.mp3"));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }
}
