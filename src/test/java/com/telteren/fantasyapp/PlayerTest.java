/*
 * Parameterized Robolectric tests, run once per screen class listed in screens, each a subclass of
 * AudioplayerActivity with its own playlist manager. They cover the expand and save of a first
 * start, the reload on a second start, how a SAVE without a filename and a CANCEL queued before a
 * LOAD or EXPAND end, a playlist file of another format, and taps and long clicks on tracks served
 * by a local TrackServer. Managers, action prefixes and info flags differ per screen, so the tests
 * reach them through the screen's getters and reflection.
 */
package com.telteren.fantasyapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * The player and each of its per-build copies, started as the launcher starts the player: each
 * runs through its own playlist manager and its own callbacks.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Each row gives the screen's simple class name, the simple class name of the listener it
        // registers for a download, and the name of the boolean field its info callback sets. Rows
        // with AudioplayerActivity$16 and showingTrackInfo use the listener and field declared in
        // AudioplayerActivity.
        return Arrays.asList(new Object[][] {
            // screen, its download listener, the flag its info callbacks set
            { "AudioplayerActivity", "AudioplayerActivity$16", "showingTrackInfo" },
            { "Audioplayer_1611819883_1a566044ff", "TrackLoadHandler", "infoDialogRequested" },
            { "Audioplayer_1611820240_637947902a", "Audioplayer_1611820240_637947902a$16", "trackInfoLoaded" },
            { "Audioplayer_1611820385_c654def1cd", "Audioplayer_1611820385_c654def1cd$16", "trackInfoReady" },
            { "Audioplayer_1611820570_74303383a2", "Audioplayer_1611820570_74303383a2$16", "infoDialogShown" },
            { "Audioplayer_1611820654_6d378d57df", "Audioplayer_1611820654_6d378d57df$16", "showTrackInfo" },
            { "Audioplayer_1611820847_915074c1e0", "Audioplayer_1611820847_915074c1e0$16", "showingTrackInfo" },
            { "Audioplayer_1611820986_c67a8be20b", "Audioplayer_1611820986_c67a8be20b$16", "infoDialogShown" },
            { "Audioplayer_1611821254_9c44e328f3", "Audioplayer_1611821254_9c44e328f3$16", "trackInfoShown" },
            { "Audioplayer_1611821321_11d03ad235", "Audioplayer_1611821321_11d03ad235$16", "trackInfoShown" },
            { "Audioplayer_1611821450_978c2d6358", "Audioplayer_1611821450_978c2d6358$16", "editingEntry" },
            { "Audioplayer_1611821527_1659146299", "Audioplayer_1611821527_1659146299$16", "trackInfoShown" },
            { "Audioplayer_1611821614_856876323a", "Audioplayer_1611821614_856876323a$16", "infoReady" },
            { "Audioplayer_1611821664_378e473f66", "TrackInfoLoadListener", "mShowTrackInfo" },
            { "Audioplayer_1611818869_1844f9c71e", "AudioplayerActivity$16", "showingTrackInfo" },
            { "Audioplayer_1611820323_13aea85a13", "AudioplayerActivity$16", "showingTrackInfo" },
            { "Audioplayer_1611820741_5466ba1190", "AudioplayerActivity$16", "showingTrackInfo" },
            { "Audioplayer_1611820913_9c36ede7f6", "AudioplayerActivity$16", "showingTrackInfo" },
            { "Audioplayer_1611821180_37d2089640", "AudioplayerActivity$16", "showingTrackInfo" },
            { "Audioplayer_1611821395_68d1c44c9b", "AudioplayerActivity$16", "showingTrackInfo" },
        });
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private final StartedServices services = new StartedServices();

    /**
     * A new server for each test instance, closed in tearDown.
     */
    private final TrackServer server = new TrackServer();

    private final Class<? extends AudioplayerActivity> screen;

    private final String listener;

    private final String infoFlag;

    private AudioplayerActivity player;

    @SuppressWarnings("unchecked")
    public PlayerTest(String screen, String listener, String infoFlag) throws Exception {
        // Resolved in the test's package; the cast is unchecked, so a class that is not a screen
        // fails only when it is built.
        this.screen = (Class<? extends AudioplayerActivity>) Class.forName(getClass().getPackage().getName() + "." + screen);
        this.listener = listener;
        this.infoFlag = infoFlag;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds the screen through its whole start-up, then runs the services it started.
     */
    private void start() {
        player = Robolectric.buildActivity(screen).setup().get();
        services.run();
    }

    /** The manager's status, read through its own static helper. */
    private PlaylistStatus managerStatus() throws Exception {
        // Takes the first static method that returns PlaylistStatus and takes a single
        // ContextWrapper; the Application passed in qualifies because it is a ContextWrapper.
        for (Method method : player.getPlaylistManagerClass().getDeclaredMethods()) {
            if (method.getReturnType() == PlaylistStatus.class && Modifier.isStatic(method.getModifiers())
                    && Arrays.equals(method.getParameterTypes(), new Class<?>[] { ContextWrapper.class })) {
                method.setAccessible(true);
                return (PlaylistStatus) method.invoke(null, app);
            }
        }
        // A manager without such a helper fails the test here rather than with a null status.
        throw new AssertionError("no status helper");
    }

    private String[] shownTitles() {
        // Titles of the items the screen holds, in list order, for comparison with the resource
        // array.
        String[] titles = new String[player.items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = player.items.get(i).title;
        }
        return titles;
    }

    @Test
    public void firstStartExpandsTheArraysAndSavesThemASecondStartReadsThemBack() throws Exception {
        String[] titles = app.getResources().getStringArray(R.array.playlist_titles);
        player = Robolectric.buildActivity(screen).setup().get();
        // Registered after setup but before services.run, so it records the expand that the first
        // start sets off.
        Broadcasts expanded = new Broadcasts(player.getPlaylistPrefix() + "broadcast.PLAYLIST_EXPANDED");
        services.run();
        assertEquals(1, expanded.received.size());
        assertArrayEquals(titles, shownTitles());
        assertEquals(PlaylistStatus.SAVED, managerStatus());
        // The screen and AudioService share one Playlist object.
        assertSame(player.getCurrentPlaylist(), AudioService.playlist);

        // Cleared so the second start cannot reuse the playlist in memory; it reads the saved
        // file, which gives FRESH instead of SAVED.
        player.setCurrentPlaylist(null);
        start();
        assertArrayEquals(titles, shownTitles());
        assertEquals(PlaylistStatus.FRESH, managerStatus());
        // Still one: the same receiver saw no second expand.
        assertEquals(1, expanded.received.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void saveWithoutFilenameAndCancelDuringALoadEndAsTheManagerCodesThem() throws Exception {
        start();
        String prefix = player.getPlaylistPrefix();
        Class<? extends Service> manager = (Class<? extends Service>) player.getPlaylistManagerClass();
        Broadcasts events = new Broadcasts(prefix + "broadcast.PLAYLIST_SAVED", prefix + "broadcast.ERROR",
                prefix + "broadcast.PLAYLIST_LOADED", prefix + "broadcast.PLAYLIST_NOT_LOADED");
        // A SAVE that carries no filename extra.
        services.start(new Intent(prefix + "action.SAVE", null, app, manager));
        shadowOf(Looper.getMainLooper()).idle();
        // names(null) gives bare action names, such as ERROR.
        String outcome = managerStatus() + " " + events.names(null);

        // The CANCEL comes while a LOAD, then an EXPAND, waits in the queue.
        for (Intent queued : new Intent[] { player.createLoadIntent(AudioplayerActivity.PLAYLIST_FILE),
                new Intent(prefix + "action.EXPAND", null, app, manager) }) {
            events.received.clear();
            // A fresh manager per case, with CANCEL as start id 1 and the queued intent as start
            // id 2, so the cancel is handled before the load or expand.
            ServiceController<? extends Service> controller = Robolectric.buildService(manager).create();
            controller.withIntent(new Intent(prefix + "action.CANCEL", null, app, manager)).startCommand(0, 1);
            controller.withIntent(queued).startCommand(0, 2);
            // The manager's worker looper runs both commands; the main looper then delivers the
            // broadcasts.
            shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();
            shadowOf(Looper.getMainLooper()).idle();
            // All three results go into one string so a mismatch shows every case at once.
            outcome += " " + managerStatus() + " " + events.names(null);
        }
        // Every manager codes these the same way: an error status and its ERROR broadcast.
        assertEquals("ERROR_SAVING [ERROR] CANCELLED_LOADING [ERROR] CANCELLED_EXPANDING [ERROR]", outcome);
    }

    @Test
    public void aPlaylistFileOfAnotherFormatIsALoadErrorAndTheArraysAreExpandedAnew() throws Exception {
        try (FileOutputStream out = app.openFileOutput(AudioplayerActivity.PLAYLIST_FILE, 0)) {
            // Four bytes make exactly one int, so readInt succeeds with 1, which is not FORMAT;
            // PlaylistLoader.load then sets ERROR and returns without throwing.
            out.write(new byte[] { 0, 0, 0, 1 });
        }
        player = Robolectric.buildActivity(screen).setup().get();
        // Registered after setup but before services.run, so the failed load's broadcast is
        // recorded.
        Broadcasts notLoaded = new Broadcasts(player.getPlaylistPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        services.run();
        Intent broadcast = notLoaded.received.get(0);
        String status = null;
        for (String key : broadcast.getExtras().keySet()) {
            // The status extra's key differs per manager, so it is found by its suffix.
            if (key.endsWith("STATUS")) {
                status = broadcast.getStringExtra(key);
            }
        }
        assertEquals("ERROR_LOADING", status);
        // The shown playlist came from expanding the resource arrays, as on a first start.
        assertArrayEquals(app.getResources().getStringArray(R.array.playlist_titles), shownTitles());
    }

    /** Starts the screen on a saved playlist of tracks served here, the last one on a server that is down. */
    private void startOnServedTracks() throws Exception {
        server.serve("alpha.mp3", mp3("Alpha tag", "Ann Artist", "First Album", 17));
        server.serve("beta.mp3", mp3("Beta tag", "Bo Band", "Second Album", 8));
        server.serve("broken.mp3", "no audio here".getBytes("UTF-8"));
        String down;
        // A port just handed out by the system and closed at the end of the try, so connecting to
        // it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            down = "http://localhost:" + closed.getLocalPort() + "/gone.mp3";
        }
        String[] files = { server.url("alpha.mp3"), server.url("beta.mp3"), server.url("broken.mp3"), down };
        String[] titles = { "Alpha", "Beta", "Broken", "Gone" };
        String[] descriptions = { "first", "second", "third", "fourth" };
        String[] types = { "audio/mpeg", "audio/mpeg", "audio/mpeg", "audio/mpeg" };
        // Saved before the screen starts, so the start loads these four tracks instead of
        // expanding the resource playlist.
        new Playlist.PlaylistLoader(new Playlist("saved", "Saved", files, titles, descriptions, types))
                .save(app, AudioplayerActivity.PLAYLIST_FILE);
        start();
    }

    /** A few silent MPEG frames with an ID3v2 tag. */
    private static byte[] mp3(String title, String artist, String album, int genre) throws Exception {
        File plain = File.createTempFile("plain", ".mp3");
        File tagged = File.createTempFile("tagged", ".mp3");
        try (FileOutputStream out = new FileOutputStream(plain)) {
            // Ten frames of 417 bytes with only the header bytes set, so Mp3File, which parses
            // frames, accepts the file before a tag is added.
            for (int i = 0; i < 10; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xff;
                frame[1] = (byte) 0xfb;
                frame[2] = (byte) 0x90;
                out.write(frame);
            }
        }
        Mp3File file = new Mp3File(plain.getPath());
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        tag.setGenre(genre);
        file.setId3v2Tag(tag);
        tagged.delete();
        file.save(tagged.getPath());
        return Files.readAllBytes(tagged.toPath());
    }

    private View track(int position) {
        // findViewHolderForAdapterPosition gives null for a position the grid has not laid out, so
        // only laid-out rows can be used.
        return player.grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The info action on a track; returns the title and message of dialog 2, which must show. */
    private String[] infoDialog(int position) throws Exception {
        Field flag;
        try {
            // getDeclaredField sees only a class's own fields, so a flag declared in the base
            // activity is looked up there.
            flag = screen.getDeclaredField(infoFlag);
        } catch (NoSuchFieldException inherited) {
            flag = AudioplayerActivity.class.getDeclaredField(infoFlag);
        }
        flag.setAccessible(true);
        // Cleared first, so the check below proves this long click set it.
        flag.setBoolean(player, false);
        track(position).performLongClick();
        services.run();
        assertTrue(flag.getBoolean(player));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return new String[] { shadowOf(dialog).getTitle().toString(), shadowOf(dialog).getMessage().toString() };
    }

    @Test
    public void aTapDownloadsAndPlaysTheTrackAndItsInfoShowsItsTags() throws Exception {
        startOnServedTracks();
        track(0).performClick();
        // The downloader keeps one listener per track URL; its class shows which screen's code
        // handles the download.
        Map<String, Downloader.DownloadListener> listeners = ReflectionHelpers.getField(player.downloader, "listeners");
        assertEquals(listener, listeners.get(server.url("alpha.mp3")).getClass().getSimpleName());
        services.run();
        AudioService audio = (AudioService) services.running.get(AudioService.class).get();
        String path = ((AudioCacheService) services.running.get(AudioCacheService.class).get()).getPath(server.url("alpha.mp3"));
        // The player plays the file at the cache path, not the URL.
        assertEquals(DataSource.toDataSource(path), shadowOf(audio.player).getDataSource());
        assertTrue(audio.player.isPlaying());
        // A second tap finds the track in the cache and plays it again, out of the foreground.
        audio.player.stop();
        track(0).performClick();
        services.run();
        assertTrue(audio.player.isPlaying());
        assertTrue(shadowOf(services.running.get(AudioCacheService.class).get()).isForegroundStopped());

        String[] info = infoDialog(0);
        // Both the track title Alpha and the tag title Alpha tag start with Alpha.
        assertTrue(info[0], info[0].startsWith("Alpha"));
        // The message opens with the artist tag, read from the downloaded file.
        assertTrue(info[1], info[1].startsWith("Ann Artist\n"));
        // A successful download leaves the status line hidden.
        assertEquals(View.GONE, player.status.getVisibility());
    }

    @Test
    public void infoWithoutCacheOnAnUnreadableFileAndATapOnADownServer() throws Exception {
        startOnServedTracks();
        // No tags show, only the fields of the track itself: its title or its address.
        String[] info = infoDialog(1);
        // Two leading newlines: the tag lines are empty.
        assertTrue(info[1], info[1].startsWith("\n\n"));
        assertTrue(Arrays.toString(info), Arrays.toString(info).toLowerCase().contains("beta"));

        // broken.mp3 downloads but holds no audio, so reading its tags fails and a toast replaces
        // the info dialog.
        track(2).performClick();
        services.run();
        track(2).performLongClick();
        services.run();
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        // No info dialog follows the wait dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        assertEquals(View.GONE, player.status.getVisibility());
        track(3).performClick();
        services.run();
        // The refused connection reaches the status line with the socket's message.
        assertEquals(View.VISIBLE, player.status.getVisibility());
        assertTrue(player.status.getText().toString(), player.status.getText().toString().contains("Connection refused"));
    }
}
