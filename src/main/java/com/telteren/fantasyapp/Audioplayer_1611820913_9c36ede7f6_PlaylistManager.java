/*
 * Runs playlist loading, expansion and saving as queued background requests, handled one at a
 * time, and reports each outcome by local broadcast. A LOAD reads a named file, checks its age
 * against a limit and makes the result the process-wide current playlist. An EXPAND builds a new
 * playlist from that current one plus four string-array resources, and can then save it; a SAVE
 * writes the current playlist to a file. Each status change is also written to private shared
 * preferences, so static helpers can query progress without a reference to the service. A CANCEL
 * is acted on when it arrives, by marking the active loader and expander cancelled, which the
 * running request checks once its load or expansion returns.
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

public class Audioplayer_1611820913_9c36ede7f6_PlaylistManager extends IntentService {
    /**
     * Action and broadcast names share the prefix returned by getActionPrefix; the extra keys
     * below use a different, shorter prefix.
     */
    private static final String ACTION_CANCEL = "com.telteren.fantasyapp.Audioplayer_1611820913_9c36ede7f6.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND = "com.telteren.fantasyapp.Audioplayer_1611820913_9c36ede7f6.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD = "com.telteren.fantasyapp.Audioplayer_1611820913_9c36ede7f6.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.telteren.fantasyapp.Audioplayer_1611820913_9c36ede7f6.PlaylistManager.action.SAVE";
    private static final String BROADCAST_ERROR = "com.telteren.fantasyapp.Audioplayer_1611820913_9c36ede7f6.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.telteren.fantasyapp.Audioplayer_1611820913_9c36ede7f6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.telteren.fantasyapp.Audioplayer_1611820913_9c36ede7f6.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.telteren.fantasyapp.Audioplayer_1611820913_9c36ede7f6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.telteren.fantasyapp.Audioplayer_1611820913_9c36ede7f6.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = "com.telteren.fantasyapp.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.telteren.fantasyapp.PlaylistManager.extra.STATUS";
    private static final String EXTRA_TITLES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Preference key under which setStatus stores the status name and readStatus looks it up.
     */
    private static final String PREFS_KEY_STATUS = "STATUS";
    /**
     * Shared by all requests and service instances in the process: LOAD and EXPAND replace it,
     * EXPAND and SAVE read it, and other classes reach it through the static accessors.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Set on the main thread by a CANCEL in onStartCommand and read on the worker thread, hence
     * volatile; nothing in this class clears it, so it stays set for the rest of this instance's
     * life.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast copy its
     * name into EXTRA_STATUS, so it must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader of the load or save in progress, kept in a field so onStartCommand and onDestroy can
     * mark it cancelled from another thread.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Expander of the expansion in progress, kept for the same cross-thread cancelling as the
     * loader.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * The name given to the superclass names the worker thread.
     */
    public Audioplayer_1611820913_9c36ede7f6_PlaylistManager() {
        super("Audioplayer_1611820913_9c36ede7f6_PlaylistManager");
    }

    /**
     * Passes a max age of 0, which loadPlaylist treats as no age limit, so any readable file is
     * accepted; without this extra onHandleIntent would fall back to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1611820913_9c36ede7f6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, failed or cancelled. Cancelled
     * without an exception leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;
        this.playlistFile = new Playlist.PlaylistLoader();
        if (this.playlistFile != null) {
            try {
                // Taken before the load, so the time spent reading does not count toward the
                // file's age.
                long timeNow = System.currentTimeMillis();
                this.playlistFile.load(this, filename);
                // A load error raises no exception; it sets ERROR_LOADING here, and the check
                // below then skips building, so null is returned.
                if (this.playlistFile.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (!this.playlistFile.isCancelled() && !this.playlistFile.hasError()) {
                    // The loader's age field is used as a timestamp in milliseconds. Example: with
                    // a max age of 86,400,000 and age 7,200,000 (two hours) the playlist is built
                    // and FRESH; at 90,000,000 it is STALE, as is any negative age from a
                    // timestamp later than now.
                    long age = timeNow - this.playlistFile.age;
                    if (maxAgeMilliseconds <= 0 || (age >= 0 && age <= maxAgeMilliseconds)) {
                        playlist = this.playlistFile.build(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent makes the playlist current
                        // and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, so receivers can tell it apart from a read
                // failure.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; a stored name that is not a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must name the same preferences file as saveStatus, or the helpers below would only ever
        // see UNKNOWN.
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611820913_9c36ede7f6.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
            return PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Every ACTION_ and BROADCAST_ name starts with this, so receivers can match this service's
     * intents by prefix; the EXTRA_ keys do not.
     */
    public static String getActionPrefix() {
        return "com.telteren.fantasyapp.Audioplayer_1611820913_9c36ede7f6.PlaylistManager.";
    }

    /**
     * Lets other classes set the playlist that the next EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Null or empty input fails at once with ERROR_SAVING and an error broadcast carrying whatever
     * filename was given; otherwise status goes to SAVING, then to SAVED with a saved broadcast,
     * or to ERROR_SAVING with an error broadcast if the write throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Stored in the field so onDestroy can see that a save is in progress.
        this.playlistFile = new Playlist.PlaylistLoader(playlist);
        if (this.playlistFile != null) {
            try {
                this.playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Each status change goes through here, so the field and the persisted copy stay in step.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatus(PREFS_KEY_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so readStatus in another component sees the new value as soon
     * as setStatus returns.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences.Editor editor;
        SharedPreferences prefs = getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611820913_9c36ede7f6.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && (editor = prefs.edit()) != null) {
            editor.putString(key, value.name());
            editor.commit();
        }
    }

    /**
     * EXTRA_STATUS carries the current status field, so callers set the failing status first;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the persisted status rather than an instance field, so they work from any
     * component with a context.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because each broadcast helper uses it, and onCreate runs before any request
        // is handled.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Marks the loader cancelled only when a load or save is still running and the status is
        // not SAVING, so a save in progress is left to finish.
        if (!(this.status == PlaylistStatus.SAVING || this.playlistFile == null || (!this.playlistFile.isLoading() && !this.playlistFile.isSaving()))) {
            this.playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        // Cancels the expander only while it is expanding or pending.
        if (!(this.playlistExpander == null || (!this.playlistExpander.isExpanding() && !this.playlistExpander.isPending()))) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one request at a time in arrival order.
        if (intent != null) {
            String action = intent.getAction();
            long maxAgeMilliseconds;
            String filename;
            Playlist expandedPlaylist;
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
                // request.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is 86,400,000 ms, one day; createLoadIntent passes 0
                // instead.
                maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliseconds);
                // Cancellation is checked before the result, so a cancel that comes in after a
                // successful load still reports CANCELLED_LOADING and does not replace the current
                // playlist.
                if (this.cancelled || ((this.playlistFile != null && this.playlistFile.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes current before the broadcast, so receivers
                        // that call getCurrentPlaylist see it.
                        currentPlaylist = loadedPlaylist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        this.localBroadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    this.localBroadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Uses whatever playlist is current when this request is handled, so an earlier
                // LOAD must have succeeded or setCurrentPlaylist must have been called.
                Playlist inputPlaylist = currentPlaylist;
                if (inputPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Kept so the error broadcasts below can name the input playlist.
                String inputPlaylistId = inputPlaylist.id;
                // All four resource ids must be supplied: 0 is not a valid resource id, and
                // getStringArray would throw Resources.NotFoundException.
                int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // A missing filename extra passes this check; savePlaylist then rejects the null
                // name with ERROR_SAVING.
                if (!"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                    saveAfterExpanding = true;
                }
                // A cancel that arrived before this point stops the request before any resource is
                // read.
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, inputPlaylist.id);
                    expandedPlaylist = null;
                    return;
                } else if (inputPlaylist == null) {
                    expandedPlaylist = null;
                } else {
                    Resources res = getResources();
                    if (res == null) {
                        expandedPlaylist = null;
                    } else {
                        this.playlistExpander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
                        if (this.playlistExpander == null) {
                            expandedPlaylist = null;
                        } else {
                            String[] filenames = res.getStringArray(filesResourceId);
                            String[] titles = res.getStringArray(titlesResourceId);
                            String[] descriptions = res.getStringArray(descriptionsResourceId);
                            String[] trackTypes = res.getStringArray(trackTypesResourceId);
                            // Metadata is copied from the input so the expanded playlist keeps it;
                            // id and name went in through the constructor.
                            this.playlistExpander.description = inputPlaylist.description;
                            this.playlistExpander.artwork = inputPlaylist.artwork;
                            this.playlistExpander.author = inputPlaylist.author;
                            this.playlistExpander.category = inputPlaylist.category;
                            expandedPlaylist = this.playlistExpander.expand(filenames, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Checked before the result, so a cancelled expansion never becomes current, even
                // if expand returned a playlist.
                if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, inputPlaylistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaces the input as the current playlist, so a later SAVE writes the
                        // expanded one.
                        currentPlaylist = expandedPlaylist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        this.localBroadcastManager.sendBroadcast(expandedIntent);
                    }
                    // Saving comes after the expanded broadcast and moves the status on from
                    // EXPANDED to SAVING, then to SAVED or ERROR_SAVING, with its own broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, saveFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, inputPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING when there is no current
                // playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // cancel is acted on here rather than queued for onHandleIntent
        if (intent == null || !ACTION_CANCEL.equals(intent.getAction())) {
            // Every other intent is queued for onHandleIntent as usual.
            return super.onStartCommand(intent, flags, startId);
        }
        // Runs on the main thread while the worker may still be inside a request; the flags set
        // here are what that request checks when its load or expand returns.
        this.cancelled = true;
        if (this.playlistFile != null) {
            this.playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (this.playlistExpander != null) {
            this.playlistExpander.cancel();
        }
        stopSelf();
        // Passed to super like any other start request; if it reaches onHandleIntent, it is
        // ignored there.
        return super.onStartCommand(intent, flags, startId);
    }
}
