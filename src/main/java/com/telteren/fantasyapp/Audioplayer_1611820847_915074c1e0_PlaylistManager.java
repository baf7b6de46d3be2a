/*
 * Queues playlist load, expand and save requests on an IntentService worker and announces each
 * result by local broadcast, using names built from MANAGER_NAME. A successful load or expansion
 * replaces the static current playlist. Expand and save both start from that playlist, so one must
 * be loaded or set before either. setStatus writes every status to the field and to shared
 * preferences, where readStatus and the three static queries find it. A cancel is handled on the
 * main thread in onStartCommand: it sets a flag and cancels the stored loader and expander, which
 * the worker checks after each step.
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

public class Audioplayer_1611820847_915074c1e0_PlaylistManager extends IntentService
{
    /**
     * Also the SharedPreferences file name for the stored status, so renaming it loses the status
     * already stored.
     */
    private static final String MANAGER_NAME = "com.telteren.fantasyapp.Audioplayer_1611820847_915074c1e0.PlaylistManager";

    /**
     * Null until onCreate; every broadcast method uses it.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * The worker thread writes these fields while onStartCommand and onDestroy read them on the
     * main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced on each load and each save and never cleared, so onStartCommand and onDestroy act
     * on the last one stored.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only by an expansion and kept afterwards; a cancelled expander left from an earlier
     * expansion makes a later load end as CANCELLED_LOADING.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel and never reset on this instance, so every later load or expansion that this
     * instance handles ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Exposed through getActionPrefix; action and broadcast names share it, e.g.
     * com.telteren.fantasyapp.Audioplayer_1611820847_915074c1e0.PlaylistManager.action.LOAD.
     */
    private static final String ACTION_PREFIX = MANAGER_NAME + '.';
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Extras use a prefix without the build name, so an extra reads
     * com.telteren.fantasyapp.PlaylistManager.extra.FILENAME.
     */
    private static final String EXTRA_PREFIX = "com.telteren.fantasyapp.PlaylistManager.extra.";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Broadcast actions sit under ACTION_PREFIX, so a receiver filtering on them needs this
     * build's prefix.
     */
    private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";

    /**
     * The only key in the preferences file; readStatus and writeStatus must agree on it.
     */
    private static final String STATUS_PREF_KEY = "STATUS";

    /**
     * Static, so the playlist outlives each service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Targets this class explicitly, so only this manager receives the load.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1611820847_915074c1e0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status, not the instance field, so callers need no running service.
     * Returns UNKNOWN when nothing was stored yet; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same file name and mode as writeStatus; otherwise this would never see a stored status.
        SharedPreferences prefs = context.getSharedPreferences(MANAGER_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_PREF_KEY)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Ends with a dot, so appending action.LOAD or broadcast.ERROR gives the full names used here.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        // Null until a load, an expansion or setCurrentPlaylist stores one.
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        // Later expand and save requests use this playlist; storing null makes them end in
        // ERROR_EXPANDING or ERROR_SAVING.
        Audioplayer_1611820847_915074c1e0_PlaylistManager.currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * True for SAVING and EXPANDING; a status of LOADING returns false.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    public Audioplayer_1611820847_915074c1e0_PlaylistManager() {
        // IntentService handles intents one at a time on a single worker thread with this name, so
        // load, expand and save never overlap; only cancel acts outside that queue.
        super("Audioplayer_1611820847_915074c1e0_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any intent reaches onHandleIntent, since the worker's broadcasts use it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A running save is left to finish; a running load is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isSaving()) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }
        // Unlike the loader, a pending or running expansion is cancelled even while saving.
        if (expander != null) {
            if (expander.isPending() || expander.isExpanding()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Cancel requests are handled here instead of waiting in the work queue.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed to super, which queues it like any other; it then
        // reaches the empty ACTION_CANCEL branch.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Working values shared by all actions; each branch fills only the ones it uses.
        Playlist inputPlaylist = null;
        Playlist loadedPlaylist = null;
        Playlist expandedPlaylist = null;
        String filename = null;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before anything else, so isLoadingOrExpanding reports true for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means 24 h: 24 × 60 × 60 × 1000 = 86,400,000 ms.
                // createLoadIntent always sets 0 instead.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
                // A null or empty filename skips loading and ends in ERROR_LOADING; the error
                // broadcast carries the filename only when it is empty, not when it is null.
                if ((filename != null) && !"".equals(filename)) {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Checked after loading has finished; a cancelled load ends as CANCELLED_LOADING
                // even if a playlist was read, and currentPlaylist keeps its old value.
                if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // loadPlaylist returns null for every failure, so this test alone chooses between
                // the loaded and not-loaded broadcasts.
                if(loadedPlaylist != null) {
                    //
                    // At last: Success! :)
                    //
                    if (loadedPlaylist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before sending so receivers that call getCurrentPlaylist already see
                        // the new playlist; status is FRESH by then, set in loadPlaylist.
                        currentPlaylist = loadedPlaylist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        // Only the id is sent; receivers read the playlist through
                        // getCurrentPlaylist.
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        broadcaster.sendBroadcast(loadedIntent);
                    }
                    return;
                }
                else {
                    // Broadcast that we were unable to load a playlist
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(notLoadedIntent);
                    return;
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the current playlist only; with none set it ends in
                // ERROR_EXPANDING with neither filename nor id in the broadcast.
                inputPlaylist = currentPlaylist;
                if (inputPlaylist != null) {
                    String inputPlaylistId = inputPlaylist.id;
                    boolean saveAfterExpand = false;
                    // Read playlist data resource ids
                    int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // Read save after expand
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename turns saving off here; a null filename with the flag
                    // set reaches savePlaylist, which reports ERROR_SAVING.
                    saveAfterExpand = (!"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Resources r = null;
                    // Checked once, before the expander exists; a cancel that arrives during
                    // expand reaches the expander and is caught by isCancelled below.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.id);
                        return;
                    }
                    else if (inputPlaylist != null) {
                        r = getResources();
                    }
                    
                    // With no resources, the expander field keeps its old value and
                    // expandedPlaylist stays null. The request then ends in CANCELLED_EXPANDING if
                    // the old expander was cancelled, and in ERROR_EXPANDING otherwise.
                    if(r != null) {
                        // Replaces the field before expanding, so a cancel from here on reaches
                        // this expander.
                        expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
                        if(expander != null) {

                            // All four arrays are read before expand, so an invalid id throws here
                            // and leaves the stored status at EXPANDING.
                            String[] files = r.getStringArray(fileResId);
                            String[] titles = r.getStringArray(titlesResId);
                            String[] descs = r.getStringArray(descriptionsResId);
                            String[] trackTypeStrings = r.getStringArray(trackTypesResId);

                            // Copies these four fields from the input playlist so the expanded
                            // playlist keeps them.
                            expander.options = inputPlaylist.options;
                            expander.settings = inputPlaylist.settings;
                            expander.attributes = inputPlaylist.attributes;
                            expander.metadata = inputPlaylist.metadata;
                            expandedPlaylist = expander.expand(files, titles, descs, trackTypeStrings).build();
                        }
                    }
                    // A cancel wins even if expand already built a playlist, and currentPlaylist
                    // then keeps the input playlist.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylistId);
                        return;
                    }
                    if(expandedPlaylist != null) {
                        //
                        // At last: Success! :)
                        //
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService gets the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers see the expanded playlist; status is
                            // already EXPANDED. The save, if requested, runs only after this
                            // broadcast.
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(expandedIntent);
                        }
                        // A save failure reports ERROR_SAVING but leaves currentPlaylist set to
                        // the expanded playlist.
                        if (saveAfterExpand) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                        return;
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Carries the input id, because no expanded playlist exists.
                        broadcastError(null, inputPlaylistId);
                        return;
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Set here and again inside savePlaylist when the input is valid; invalid input
                // moves the status straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Uses the current playlist at the moment this request leaves the queue, so a load
                // or expansion queued earlier decides what is saved.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        // Returned as null on every early exit and in both catch blocks.
        Playlist playlist = null;

        // read playlist file
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return playlist;
        }
        try {
            // Taken before loading, so time spent reading the file does not count toward its age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // ERROR_LOADING is stored, and the next test returns null. A cancelled loader without
            // an error also returns null, with the status still LOADING, which onHandleIntent
            // turns into CANCELLED_LOADING.
            if (loader.hasError()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            if (loader.isCancelled() || loader.hasError()) {
                return playlist;
            }
            // Reject the file if it is older than the allowed age
            long age = now - loader.age;
            // A max age of 0 or less skips the check, and 0 is what createLoadIntent requests.
            if (maxAgeMillis > 0L) {
                if ((age < 0L) || (age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
            }
            playlist = loader.build(this);
            setStatus(PlaylistStatus.FRESH);

            // Reached only on a fresh load; stale, missing or failed files never reach
            // AudioService.
            AudioService.onPlaylistLoaded(playlist);
        }
        catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so this catch has to come first
            // for a missing file to report NOT_FOUND.
            playlist = null;
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            playlist = null;
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Any failure, including a null playlist or a null or empty filename, ends in ERROR_SAVING and
     * an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            // Stored before the write, so isSavingOrExpanding reports true during it.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader in the field, so a later cancel or onDestroy acts on this save
            // loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                // On IOException, saved stays false and the code falls through to ERROR_SAVING.
                loader.save(this, filename);
                saved = true;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            if (saved) {
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
        return;
    }
    
    /**
     * Keeps the field and the stored copy in step; broadcastError and the not-loaded broadcast
     * read the field, so status must be set before sending.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        writeStatus(STATUS_PREF_KEY, status);
    }

    private void writeStatus(String prefKey, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(MANAGER_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                // Stores the enum name, so renaming a PlaylistStatus constant makes readStatus
                // throw on a value stored under the old name.
                prefsEditor.putString(prefKey, status.name());
                // commit writes synchronously, so readStatus sees the new status before any
                // broadcast that follows.
                prefsEditor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent savedIntent = new Intent();
        // CATEGORY_DEFAULT is added to every broadcast, so a receiver's filter must list it to
        // match.
        savedIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(savedIntent);
    }

    /**
     * Filename and playlist id are added only when non-null; the status extra is always present.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Read from the field, so the status reported is the last one set before this call.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(errorIntent);
    }
}
