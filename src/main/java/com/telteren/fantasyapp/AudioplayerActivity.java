/*
 * Shows the playlist as a grid of titles; a tap downloads and then plays a track, and a long press
 * opens an info dialog. onCreate registers one local receiver for the playlist manager's load,
 * expand and not-loaded broadcasts and for cache status changes, then asks the manager to load
 * PLAYLIST_FILE. When nothing is loaded, it installs an empty playlist and asks for it to be
 * expanded from resource arrays and saved. Every step that names a playlist manager, a callback or
 * an info field goes through an overridable method, so extending screens change only those hooks.
 * The static forwarders call the instance methods, so overrides apply.
 */
package com.telteren.fantasyapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen: the tracks of the playlist in a grid. A tap on a track downloads it into the
 * audio cache and plays it; a long press shows its info (dialog 3 while the tags are read, then
 * dialog 2).
 */
public class AudioplayerActivity extends AppCompatActivity {

    /**
     * Number of columns handed to ColumnGridLayoutManager for the track grid.
     */
    static final int GRID_COLUMNS = 3;

    /**
     * Serves as the file the manager loads, the file the expanded playlist is saved to, and the
     * name of the empty playlist.
     */
    static final String PLAYLIST_FILE = "playlist";

    /**
     * When received, the status line is refreshed.
     */
    private static final String AUDIO_CACHE_STATUS_CHANGE =
            "com.telteren.fantasyapp.AudioCache.broadcast.STATUS_CHANGE";

    /**
     * Fixed even in subclasses that use another manager: createExpandIntent keys its extras with
     * it, while action names come from getPlaylistPrefix().
     */
    private static final String PLAYLIST_EXTRA = "com.telteren.fantasyapp.PlaylistManager.extra.";

    RecyclerView grid;

    TextView status;

    /**
     * Rebuilt by showPlaylist from the current playlist; the adapter reads it by position.
     */
    final List<AudioItem> items = new ArrayList<>();

    Downloader downloader;

    /**
     * The message of the last download that failed or could not start; refreshDisplay shows it.
     */
    String downloadError;

    // The info of the track that dialog 2 shows, and its text made by updateTrackInfo.
    String infoTitle = "";
    String infoArtist = "";
    String infoAlbum = "";
    String infoGenre = "";
    String infoComment = "";
    String infoDescription = "";
    String infoText = "";
    boolean showingTrackInfo;

    /**
     * One receiver handles every registered action. The else branch covers both PLAYLIST_LOADED
     * and PLAYLIST_EXPANDED, and each shows whatever playlist the manager now holds.
     */
    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((getPlaylistPrefix() + "broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
                // Installs an empty playlist titled with the app name, then asks the manager to
                // expand it from the resource arrays.
                String[] none = new String[0];
                setCurrentPlaylist(new Playlist(PLAYLIST_FILE, getString(R.string.app_name),
                        none, none, none, none));
                startService(createExpandIntent());
            } else if (AUDIO_CACHE_STATUS_CHANGE.equals(intent.getAction())) {
                refreshDisplay();
            } else {
                showPlaylist(getCurrentPlaylist());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioplayer);
        status = (TextView) findViewById(R.id.status);
        grid = (RecyclerView) findViewById(R.id.grid);
        grid.setLayoutManager(new ColumnGridLayoutManager(this, GRID_COLUMNS));
        grid.setAdapter(new TrackAdapter());

        // Action names are built from getPlaylistPrefix(), so a subclass's manager must broadcast
        // with the same prefix.
        IntentFilter filter = new IntentFilter(getPlaylistPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(getPlaylistPrefix() + "broadcast.PLAYLIST_EXPANDED");
        filter.addAction(getPlaylistPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(AUDIO_CACHE_STATUS_CHANGE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the load request is sent, so the manager's reply cannot arrive before
        // the receiver is listening.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        // Created before any tap can reach playTrack or showTrackInfo; onDestroy releases it.
        downloader = new Downloader(this);
        startService(createLoadIntent(PLAYLIST_FILE));
    }

    // The steps that a copy of this screen overrides: its playlist manager, the callbacks that it
    // hands to Downloader and TrackInfo, and the fields that dialog 2 and the status line read.

    String getPlaylistPrefix() {
        return PlaylistManager.getPrefix();
    }

    Class<?> getPlaylistManagerClass() {
        return PlaylistManager.class;
    }

    Intent createLoadIntent(String filename) {
        return PlaylistManager.createLoadIntent(this, filename);
    }

    Playlist getCurrentPlaylist() {
        return PlaylistManager.getPlaylist();
    }

    void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.setPlaylist(playlist);
    }

    /**
     * Each call makes a new listener bound to this activity and the tapped item; subclasses return
     * their own listener types.
     */
    Downloader.DownloadListener createDownloadListener(AudioItem item) {
        return new AudioplayerActivity$16(this, item);
    }

    InfoCallback createInfoCallback(AudioItem item) {
        return new AudioplayerActivity$17(this, item);
    }

    Runnable createNoInfoRunnable(AudioItem item) {
        return new AudioplayerActivity$18(this, item);
    }

    Runnable createInfoErrorRunnable() {
        return new AudioplayerActivity$19(this);
    }

    /**
     * Title, artist, album, genre, comment and description of the track that dialog 2 shows.
     */
    String[] getTrackInfoFields() {
        return new String[] { infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription };
    }

    String getStatusText() {
        return downloadError;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDisplay();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        downloader.release();
        super.onDestroy();
    }

    /**
     * A tap on a track: download it, then play it.
     */
    void playTrack(AudioItem item) {
        // Each download carries its own listener, so its outcome stays tied to the track that was
        // tapped.
        downloader.download(item.file, createDownloadListener(item));
    }

    void handleResolvedDownload(AudioItem item, Download download) {
        // Sends the downloaded file to AudioService as a file: URI; the service plays its path and
        // replaces any track already playing.
        startService(new Intent(AudioService.ACTION_PLAY, Uri.fromFile(new File(download.path)),
                this, AudioService.class));
    }

    /**
     * The info action on a track: the tags of its cached file, or only its own fields when it is
     * not in the cache.
     */
    void showTrackInfo(AudioItem item) {
        // The wait dialog opens before the lookup, in both branches.
        showDialog(3);
        AudioCacheService cache = downloader.getService();
        // With no service, or a track not marked downloaded, path is "". new File("").isFile() is
        // false, so such tracks take the no-info branch.
        String path = cache != null && cache.isDownloaded(item.file) ? cache.getPath(item.file) : "";
        if (new File(path).isFile()) {
            TrackInfo.read(path, createInfoCallback(item), createInfoErrorRunnable());
        } else {
            // Reached from the long press on the UI thread, so runOnUiThread runs the runnable at
            // once.
            runOnUiThread(createNoInfoRunnable(item));
        }
    }

    void hideOnScreenmenu() {
        closeOptionsMenu();
    }

    void refreshDisplay() {
        String text = getStatusText();
        status.setText(text);
        // A null text hides the line; any string, even an empty one, shows it.
        status.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }

    void updateTrackInfo() {
        String[] fields = getTrackInfoFields();
        // Fields 1 to 5 fill R.string.track_info. Field 0, the title, becomes the dialog's title
        // in onCreateDialog and onPrepareDialog instead.
        infoText = getString(R.string.track_info, fields[1], fields[2], fields[3], fields[4], fields[5]);
    }

    /**
     * Each static forwarder calls the instance method on the given activity, so a subclass's
     * override still runs.
     */
    static void handleResolvedDownload(AudioplayerActivity activity, AudioItem item, Download download) {
        activity.handleResolvedDownload(item, download);
    }

    static void updateTrackInfo(AudioplayerActivity activity) {
        activity.updateTrackInfo();
    }

    static void hideOnScreenmenu(AudioplayerActivity activity) {
        activity.hideOnScreenmenu();
    }

    static void refreshDisplay(AudioplayerActivity activity) {
        activity.refreshDisplay();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 is the track info alert and dialog 3 the wait spinner; any other id falls
        // through to the default handling.
        if (id == 2) {
            return new AlertDialog.Builder(this).setTitle(getTrackInfoFields()[0]).setMessage(infoText)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        if (id == 3) {
            ProgressDialog wait = new ProgressDialog(this);
            wait.setMessage(getString(R.string.please_wait));
            return wait;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // A managed dialog is created only once per id, so the title and message are set again
        // here on every show to reflect the latest info.
        if (id == 2) {
            ((AlertDialog) dialog).setTitle(getTrackInfoFields()[0]);
            ((AlertDialog) dialog).setMessage(infoText);
        }
    }

    /**
     * Expands the current playlist with the tracks of the string-arrays, then saves it.
     */
    private Intent createExpandIntent() {
        // The four string-array ids are sent rather than their contents. FILENAME and
        // SAVE_AFTER_EXPANDING have the expanded result saved to PLAYLIST_FILE.
        Intent intent = new Intent(getPlaylistPrefix() + "action.EXPAND", null, this,
                getPlaylistManagerClass());
        intent.putExtra(PLAYLIST_EXTRA + "FILES_RES_ID", R.array.playlist_files);
        intent.putExtra(PLAYLIST_EXTRA + "TITLES_RES_ID", R.array.playlist_titles);
        intent.putExtra(PLAYLIST_EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions);
        intent.putExtra(PLAYLIST_EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types);
        intent.putExtra(PLAYLIST_EXTRA + "FILENAME", PLAYLIST_FILE);
        intent.putExtra(PLAYLIST_EXTRA + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    void showPlaylist(Playlist playlist) {
        // A null playlist leaves the grid empty; the adapter is told the whole data set changed.
        items.clear();
        if (playlist != null) {
            for (int i = 0; i < playlist.size(); i++) {
                items.add(playlist.getItem(i));
            }
        }
        grid.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.audioplayer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    static final class TrackHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TrackHolder(TextView title) {
            super(title);
            this.title = title;
        }
    }

    final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TrackHolder((TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            final AudioItem item = items.get(position);
            holder.title.setText(item.title);
            // Listeners are set again on every bind because holders are recycled across positions;
            // item is captured per bind, so a reused view acts on its current track.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playTrack(item);
                }
            });
            holder.title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showTrackInfo(item);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
