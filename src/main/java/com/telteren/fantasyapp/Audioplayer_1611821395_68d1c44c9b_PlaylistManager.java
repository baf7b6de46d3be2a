/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each result as a local broadcast. Progress is kept as a PlaylistStatus in the
 * volatile field and in shared preferences, so the static query methods can read it without a
 * service instance. A load reads a file through a PlaylistLoader, checks its age, builds a
 * Playlist and stores it in the static currentPlaylist. An expand joins that playlist with four
 * string-array resources through a PlaylistExpander, replaces currentPlaylist and may save it. A
 * cancel is caught in onStartCommand on the main thread, which marks the running loader or
 * expander so the worker sees it when its call returns.
 */
package com.telteren.fantasyapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1611821395_68d1c44c9b_PlaylistManager extends IntentService {
    /**
     * Ends with a dot so each action and broadcast name can be appended directly; PREFERENCES_NAME
     * strips that dot again.
     */
    private static final String ACTION_PREFIX =
        "com.telteren.fantasyapp.Audioplayer_1611821395_68d1c44c9b.PlaylistManager.";
    /**
     * Extras use a shorter prefix than actions, so senders must take extra keys from these
     * constants rather than build them from getActionPrefix.
     */
    private static final String EXTRA_PREFIX =
        "com.telteren.fantasyapp.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Sent only through LocalBroadcastManager, so receivers must register with it, in this
     * process, using these action strings and CATEGORY_DEFAULT.
     */
    public static final String PLAYLIST_LOADED =
        ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED =
        ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_SAVED =
        ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_EXPANDED =
        ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_ERROR =
        ACTION_PREFIX + "broadcast.ERROR";
    public static final String EXTRA_FILENAME =
        EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
        EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID =
        EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
        EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
        EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID =
        EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
        EXTRA_PREFIX + "extra.STATUS";
    /**
     * The preferences file name is ACTION_PREFIX without its trailing dot; the service writes to
     * this file and readStatus reads from it.
     */
    public static final String PREFERENCES_NAME =
        ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    private static final String STATUS = "STATUS";

    /**
     * Written by the worker thread and read in onDestroy on the main thread, hence volatile;
     * broadcastError copies its name into each error broadcast.
     */
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static so the playlist outlives this service instance, which IntentService stops once its
     * queue is empty; load and expand replace it before they broadcast.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set on the main thread by onStartCommand and polled on the worker thread by onHandleIntent.
     */
    private volatile boolean cancelled;
    /**
     * Holds the most recent loader, for either a load or a save, so a cancel or onDestroy can mark
     * whichever one is running.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistBuilder;

    public Audioplayer_1611821395_68d1c44c9b_PlaylistManager() {
        super("Audioplayer_1611821395_68d1c44c9b_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the age test in loadPlaylist, so a file of any age is accepted;
     * without this extra, onHandleIntent uses a one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1611821395_68d1c44c9b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null on any failure. A failed read sets ERROR_LOADING. A cancelled one sets no
     * status, so it stays LOADING, and the caller reports it as cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // The loader is stored in the field before reading starts, so a cancel from onStartCommand
        // can reach it during load.
        playlistFile = new Playlist.PlaylistLoader();

        if (playlistFile == null) {
            return playlist;
        }

        try {
            // Captured before the read. For example, with loadStartTime 100,000 and age 40,000,
            // ageMillis is 60,000, which the one-day default of 86,400,000 accepts.
            long loadStartTime = System.currentTimeMillis();

            playlistFile.load(this, filename);
            // The error status is set here, but control falls through: the next test then skips
            // the build, and null is returned.
            if (playlistFile.hasError()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

            if (!playlistFile.isCancelled() && !playlistFile.hasError()) {
                long ageMillis = loadStartTime - playlistFile.age;

                // A max age of 0 or less accepts any file. Otherwise ageMillis must lie between 0
                // and the limit, so an age later than loadStartTime gives STALE.
                if (maxAgeMillis <= 0
                ||  (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
                    playlist = playlistFile.build(this);

                    setStatus(PlaylistStatus.FRESH);

                    // AudioService receives the playlist here, before onHandleIntent stores it in
                    // currentPlaylist and sends PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before IOException, its superclass, or the
            // compiler rejects the second catch as unreachable.
            playlist = null;

            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();

            playlist = null;

            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips the write and goes straight to
        // ERROR_SAVING and an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Needed for the expand-then-save path, which reaches here with status EXPANDED;
            // ACTION_SAVE has already set SAVING.
            setStatus(PlaylistStatus.SAVING);

            // Replaces the field with a saving loader, so a cancel now targets the save; onDestroy
            // leaves it alone while the status is SAVING.
            playlistFile = new Playlist.PlaylistLoader(playlist);

            if (playlistFile == null) {
                return;
            }

            try {
                playlistFile.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                broadcastSaved(filename);

                // Returning here skips the ERROR_SAVING tail, which only a skipped write or an
                // IOException reaches.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    /**
     * Static so any context can see the status written by a running or finished service. A missing
     * key gives UNKNOWN, and valueOf throws IllegalArgumentException if the stored text is not a
     * constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(
            PREFERENCES_NAME,
            Context.MODE_PRIVATE);

        if (preferences != null && preferences.contains(STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1611821395_68d1c44c9b_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * The field feeds this instance's broadcasts, and the preferences feed the static queries.
     * Callers must set the status before broadcastError, which reads the field.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;

        putStatus(STATUS, value);
    }

    private void broadcastSaved(String filename) {
        Intent saved = new Intent();

        saved.setAction(PLAYLIST_SAVED);
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(saved);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a receiver that calls readStatus after the
                // broadcast that follows sees this status.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent();

        error.setAction(PLAYLIST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is read at send time, so it shows the last setStatus, for example
        // CANCELLED_LOADING or ERROR_SAVING.
        error.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(error);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * All three helpers read the persisted status, so they also see the value left behind by a
     * service instance that has already stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);

        return playlistStatus == PlaylistStatus.LOADING
            || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);

        return playlistStatus == PlaylistStatus.SAVING
            || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before any onHandleIntent call, so every send in this class can use
        // broadcastManager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running load is marked cancelled on destroy, but not while the status is SAVING, so
        // destroying the service does not interrupt a save this way.
        if (status != PlaylistStatus.SAVING
        &&  playlistFile != null
        && (playlistFile.isLoading() || playlistFile.isSaving())) {
            playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if (playlistBuilder != null
        && (playlistBuilder.isPending() || playlistBuilder.isExpanding())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true during the
                // read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 1000 × 3600 × 24 = 86,400,000 ms, one day, used only when the
                // extra is absent.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 3600 * 24);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Was loading cancelled?
                    if (cancelled
                    || (playlistFile != null && playlistFile.isCancelled())
                    || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        // The cancel checks come before the result test, so a cancel is reported
                        // as CANCELLED_LOADING whatever status loadPlaylist set.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent loaded = new Intent();

                            loaded.setAction(PLAYLIST_LOADED);
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);

                            // Stored before the broadcast, so a receiver calling
                            // getCurrentPlaylist gets the playlist just loaded.
                            currentPlaylist = playlist;

                            loaded.putExtra(EXTRA_FILENAME, filename);
                            loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loaded);
                        }
                    } else {
                        Intent notLoaded = new Intent();

                        notLoaded.setAction(PLAYLIST_NOT_LOADED);
                        notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status says why: STALE, NOT_FOUND or ERROR_LOADING.
                        notLoaded.putExtra(EXTRA_STATUS, status.name());
                        notLoaded.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoaded);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is persisted before any work, so isExpanding and the other queries
                // report it at once.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                // The id is captured up front so that each error broadcast in this branch can
                // carry it.
                final String playlistId = playlist == null ? null : playlist.id;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                } else {
                    // Each of the four ids must name a string-array resource; they go to
                    // getStringArray unchecked, with 0 when the extra is absent.
                    int filesResourceId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag to be true and the filename not to be empty. A null
                    // filename passes this test and is then rejected by savePlaylist with
                    // ERROR_SAVING.
                    boolean save =
                        !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Has a cancel request arrived?
                    if (cancelled) {
                        expandedPlaylist = null;

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.id);
                        // Returns before any expander is made, so a cancel that arrived earlier
                        // stops the expansion without touching resources.
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Stored in the field before expanding, so a cancel from
                            // onStartCommand can reach the expander while it runs.
                            playlistBuilder = new Playlist.PlaylistExpander(
                                playlist.id,
                                playlist.name);

                            if (playlistBuilder != null) {
                                String[] files =
                                    resources.getStringArray(filesResourceId);
                                String[] titles =
                                    resources.getStringArray(titlesResourceId);
                                String[] descriptions =
                                    resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes =
                                    resources.getStringArray(trackTypesResourceId);

                                // The expander is built from only the id and name, so the other
                                // metadata is copied over by hand.
                                playlistBuilder.description = playlist.description;
                                playlistBuilder.version = playlist.version;
                                playlistBuilder.author = playlist.author;
                                playlistBuilder.modified = playlist.modified;

                                // The four arrays are passed in the order files, titles,
                                // descriptions and track types, and build turns the result into a
                                // new Playlist.
                                expandedPlaylist =
                                    playlistBuilder
                                        .expand(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Was the expansion cancelled?
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        // The result is dropped even if expand finished, so a cancelled expansion
                        // never replaces currentPlaylist.
                        expandedPlaylist = null;

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService gets the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent expanded = new Intent();

                            expanded.setAction(PLAYLIST_EXPANDED);
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);

                            // Replaced before the broadcast, so a receiver sees the expanded
                            // playlist through getCurrentPlaylist.
                            currentPlaylist = expandedPlaylist;

                            expanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(expanded);
                        }

                        // The save runs after PLAYLIST_EXPANDED is sent, so receivers get the
                        // expansion before PLAYLIST_SAVED or the error.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist may then change this to SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect while the worker is busy; super still queues it, and onHandleIntent ignores it.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }

                // stopSelf stops the service without waiting for queued intents, and onDestroy
                // then repeats the cancel marks.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
