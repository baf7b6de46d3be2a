package com.telteren.fantasyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.view.View;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final StartedServices services = new StartedServices();

    private final TrackServer server = new TrackServer();

    private final AudioplayerActivity player;

    public PlayerTest() throws Exception {
        server.serve("alpha.mp3", mp3("Alpha tag", "Ann Artist", "First Album", 17));
        server.serve("beta.mp3", mp3("Beta tag", "Bo Band", "Second Album", 8));
        server.serve("broken.mp3", "no audio here".getBytes("UTF-8"));
        String down;
        try (ServerSocket closed = new ServerSocket(0)) {
            down = "http://localhost:" + closed.getLocalPort() + "/gone.mp3";
        }
        String[] files = { server.url("alpha.mp3"), server.url("beta.mp3"), server.url("broken.mp3"), down };
        String[] titles = { "Alpha", "Beta", "Broken", "Gone" };
        String[] descriptions = { "first", "second", "third", "fourth" };
        String[] types = { "audio/mpeg", "audio/mpeg", "audio/mpeg", "audio/mpeg" };
        new Playlist.PlaylistLoader(new Playlist("saved", "Saved", files, titles, descriptions, types))
                .save(app, AudioplayerActivity.PLAYLIST_FILE);
        player = Robolectric.buildActivity(AudioplayerActivity.class).setup().get();
        services.run();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** A few silent MPEG frames with an ID3v2 tag. */
    private static byte[] mp3(String title, String artist, String album, int genre) throws Exception {
        File plain = File.createTempFile("plain", ".mp3");
        File tagged = File.createTempFile("tagged", ".mp3");
        try (FileOutputStream out = new FileOutputStream(plain)) {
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
        return player.grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String infoDialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
    }

    @Test
    public void aTapDownloadsAndPlaysTheTrackAndItsInfoShowsItsTags() {
        track(0).performClick();
        services.run();
        AudioService audio = (AudioService) services.running.get(AudioService.class).get();
        String path = ((AudioCacheService) services.running.get(AudioCacheService.class).get()).getPath(server.url("alpha.mp3"));
        assertEquals(DataSource.toDataSource(path), shadowOf(audio.player).getDataSource());
        assertTrue(audio.player.isPlaying());
        // A second tap finds the track in the cache and plays it again, out of the foreground.
        audio.player.stop();
        track(0).performClick();
        services.run();
        assertTrue(audio.player.isPlaying());
        assertTrue(shadowOf(services.running.get(AudioCacheService.class).get()).isForegroundStopped());

        track(0).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        services.run();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("Alpha|Artist: Ann Artist\nAlbum: First Album\nGenre: Rock\n\nfirst", infoDialogText());
        assertNull(player.downloadError);
    }

    @Test
    public void infoWithoutCacheOnAnUnreadableFileAndATapOnADownServer() throws Exception {
        track(1).performLongClick();
        services.run();
        assertEquals("Beta|Artist: \nAlbum: \nGenre: \n\nsecond", infoDialogText());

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
        assertEquals(View.VISIBLE, player.status.getVisibility());
        assertTrue(player.status.getText().toString(), player.status.getText().toString().contains("Connection refused"));
    }
}
