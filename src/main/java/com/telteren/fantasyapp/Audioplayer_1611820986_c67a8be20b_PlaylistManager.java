/*
 * Runs playlist work on this IntentService's worker thread, one intent at a time. LOAD reads a
 * file through a Playlist.PlaylistLoader, EXPAND builds a new playlist from four string-array
 * resources through a Playlist.PlaylistExpander, and SAVE writes the current playlist. Each step
 * records a PlaylistStatus in a field and in private shared preferences, then reports the outcome
 * as a local broadcast. The static current playlist links the actions: a successful load or
 * expansion sets it, and EXPAND and SAVE read it, so they need an earlier load or a
 * setCurrentPlaylist call. CANCEL is acted on in onStartCommand on the main thread.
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

/** 
 * Loads, expands or saves playlists on a separate thread and broadcasts the results locally.
 */
public class Audioplayer_1611820986_c67a8be20b_PlaylistManager extends IntentService {

    /**
     * Volatile because onStartCommand writes the cancel state from the main thread while
     * onHandleIntent runs on the worker thread. Each load and each save replaces it, so a cancel
     * reaches only the loader assigned at that moment.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Set in onCreate, which the service lifecycle always runs before any intent reaches
     * onHandleIntent, so the broadcast helpers use it without a null check.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so the playlist outlives this service instance and is shared with callers of
     * setCurrentPlaylist and getCurrentPlaylist. The expand and save actions read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Every change goes through setStatus, which also writes it to shared preferences so
     * readStatus can see it from other components.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by onStartCommand and never cleared here, so it stays true for the rest of this
     * instance.
     */
    private volatile boolean cancelled;
    /**
     * Created anew for each expansion and kept afterwards. onStartCommand and onDestroy cancel
     * through it, and the LOAD branch also checks it when deciding whether a load counts as
     * cancelled.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    public Audioplayer_1611820986_c67a8be20b_PlaylistManager() {
        // the name is only used for the worker thread
        super("Audioplayer_1611820986_c67a8be20b_PlaylistManager");
    }

    /**
     * Gets the prefix used by the intent and broadcast actions of this service.
     */
    public static String getActionPrefix() {
        // Broadcast actions are this prefix plus a suffix, e.g. getActionPrefix() +
        // "broadcast.ERROR". Receivers must register the full string.
        return "com.telteren.fantasyapp.Audioplayer_1611820986_c67a8be20b.PlaylistManager.";
    }

    /**
     * Called by the Android system when some component requests this service to be started.
     * @param intent the request from the source component.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and broadcasts nothing.
        if (intent != null) {
            // IntentService hands intents to this method one at a time on its worker thread, so
            // LOAD, EXPAND and SAVE never overlap. An unrecognised action falls through every
            // branch and does nothing.
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // load the playlist
                setStatus(PlaylistStatus.LOADING);
                // The file name is both the load source and the value echoed in whichever
                // broadcast ends this branch, so receivers can match results to requests.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to 24 hours. createLoadIntent passes 0, which turns
                // the age check off.
                long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_AGE_MS);
                // A null or empty file name skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    // Blocks the worker thread until the loader returns. On failure, the status
                    // that loadPlaylist leaves behind decides what the not-loaded broadcast
                    // reports, not the value returned here.
                    Playlist playlist = loadPlaylist(filename, maxAgeMS);
                    // Cancel is checked after the load returns because it can arrive on the main
                    // thread mid-load. A cancel wins even if a playlist was read, so a cancelled
                    // load is never reported as loaded.
                    if (cancelled || ((playlistLoader != null) && playlistLoader.isCancelled())
                            || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        // Example: CANCEL arrives while load() reads the file, so cancelled
                        // becomes true. Even if a playlist then comes back, this branch reports
                        // CANCELLED_LOADING with the file name and no playlist ID.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // This also makes the playlist current, so a following EXPAND or SAVE
                        // works on it.
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // broadcast failure result
                        Intent resultIntent = new Intent();
                        // Unlike the error broadcast, this carries whatever status loadPlaylist
                        // left: NOT_FOUND, STALE or ERROR_LOADING.
                        resultIntent.setAction(getActionPrefix() + ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        resultIntent.putExtra(EXTRA_STATUS, status.name());
                        resultIntent.putExtra(EXTRA_FILENAME, filename);
                        // Sent directly rather than through a helper, and it leaves the current
                        // playlist unchanged, unlike the loaded broadcast.
                        broadcaster.sendBroadcast(resultIntent);
                    }
                } else {
                    // Here filename is null or empty. broadcastError adds it only when non-null,
                    // so an empty name still appears in the broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                // expand the playlist with the file names, titles, descriptions and track types from resources
                setStatus(PlaylistStatus.EXPANDING);
                // Read once, because broadcastPlaylistExpanded replaces the static field during
                // this branch.
                Playlist playlist = currentPlaylist;
                // currentPlaylistID is filled only when a current playlist exists, and expanded
                // only when expansion returns. The error broadcasts below rely on both starting as
                // null.
                String currentPlaylistID = null;
                Playlist expanded = null;
                if (playlist != null) {
                    currentPlaylistID = playlist.id;
                    // A missing extra yields 0, which Resources.getStringArray rejects with
                    // Resources.NotFoundException.
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes the empty-string test. If the flag is set,
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpand = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Checked before any resource is read, so a cancel already recorded on this
                    // instance ends the intent at once. The error carries the current playlist's
                    // ID.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in a field so onStartCommand and onDestroy can cancel it while
                            // expansion runs.
                            playlistExpander = new Playlist.PlaylistExpander(
                                    playlist.id, playlist.name);
                            if (playlistExpander != null) {
                                // All four arrays are read before expand() is called, so the
                                // expander starts only after every resource lookup has returned.
                                String[] fileNames = resources.getStringArray(filesResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String [] trackTypes = resources.getStringArray(trackTypesResID);
                                // Metadata not held in the resource arrays is copied from the
                                // current playlist.
                                playlistExpander.date = playlist.date;
                                playlistExpander.author = playlist.author;
                                playlistExpander.version = playlist.version;
                                playlistExpander.description = playlist.description;
                                // The expander was given the current playlist's ID and name plus
                                // the copied metadata. expand() takes the four arrays, and build()
                                // yields the playlist that becomes current.
                                expanded = playlistExpander.expand(fileNames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancel is checked before the null test, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even when expand() returned null.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistID);
                        return;
                    }

                    // Reached with expanded still null when getResources returned null or the
                    // expander yielded no playlist without being cancelled. The status becomes
                    // ERROR_EXPANDING and the ID is reported.
                    if (expanded == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistID);
                        return;
                    }

                    // Order matters: set status, notify AudioService, broadcast (which makes the
                    // expanded playlist current), then save. A save then moves the status on to
                    // SAVING and SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets the expanded playlist.
                    AudioService.onPlaylistExpanded(expanded);
                    // Sets the static current playlist to the expanded one before sending, so a
                    // later SAVE intent writes this version.
                    broadcastPlaylistExpanded(expanded);

                    if (saveAfterExpand) {
                        // Passes the expanded playlist directly, with the file name from the
                        // EXPAND intent. savePlaylist then sends either PLAYLIST_SAVED or an
                        // error, after the EXPANDED broadcast.
                        savePlaylist(expanded, filename);
                    }
                } else {
                    // Without a current playlist the error broadcast carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistID);
                }
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // save the expanded playlist
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is current right now. A null playlist ends as ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                // The file name is checked only in savePlaylist, where a null or empty one also
                // ends as ERROR_SAVING with an error broadcast.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL_LOAD.equals(action)) {
                // nothing to do here, cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is not found or hits an I/O error.
     * On cancel the status stays at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMS) {

        // Assigned only on the success path, so every early return and both catch blocks give the
        // caller null.
        Playlist playlist = null;
        // Stored in the field before load() starts so that onStartCommand, running on the main
        // thread, can mark this loader CANCELLED while it reads.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // check if the playlist is current
                final long currentTimeMs = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                // Neither a cancel nor an error reaches the age test or build(). onHandleIntent
                // chooses the broadcast from its own checks.
                if (playlistLoader.isCancelled() || playlistLoader.hasError()) {
                    return null;
                }

                // if the playlist is outdated, give feedback then quit
                final long playlistAge = currentTimeMs - playlistLoader.age;
                // Zero or a negative value disables the age check.
                final boolean checkAge = (maxAgeMS > 0);
                // Example with the 86,400,000 ms default: if playlistLoader.age is 90,000,000 ms
                // below currentTimeMs, the age exceeds the limit and the result is STALE. An age
                // value above currentTimeMs gives a negative age and is also STALE.
                if (checkAge && (playlistAge < 0 || playlistAge > maxAgeMS)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                // The full playlist is read only after the freshness test passes.
                playlist = playlistLoader.build(this);

                // set the current status to fresh
                setStatus(PlaylistStatus.FRESH);

                // AudioService is told before the broadcast. The static current playlist is set
                // only when the broadcast is sent.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException nfex) {
                // This catch must come before the IOException one, because FileNotFoundException
                // is its subclass. A missing file therefore reports NOT_FOUND rather than
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // Any other read failure ends as ERROR_LOADING, and the method falls through to
                // return null.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The field is set first so broadcasts sent next on this thread carry the new status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREF_KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        // MODE_PRIVATE limits the file to this app. If prefs or the editor is null, the write is
        // skipped and only the in-memory field holds the new status.
        SharedPreferences prefs = this.getSharedPreferences(
                "com.telteren.fantasyapp.Audioplayer_1611820986_c67a8be20b.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, which is acceptable on the worker thread.
                editor.commit();
            }
        }
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Empty or missing input is reported as ERROR_SAVING without touching the loader.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Coming from ACTION_SAVE_PLAYLIST, the status is already SAVING. After an expansion,
            // this moves it from EXPANDED to SAVING before the write.
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader means a cancel now targets this save, except in onDestroy while
            // status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    // Runs synchronously. On success, SAVED is committed to preferences before the
                    // broadcast, so a receiver calling readStatus sees SAVED.
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // broadcast that the playlist was saved
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    // A FileNotFoundException is not singled out here as it is in loading. It and
                    // every other IOException end as ERROR_SAVING with the file name.
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The playlist must be non-null because its id is read here. onHandleIntent calls this only
     * after that check.
     */
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + ACTION_BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only a playlist that loaded successfully becomes current.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Carries only the playlist ID. The field is set before sending, so a receiver that calls
     * getCurrentPlaylist sees the expanded playlist.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + ACTION_BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Sent only after a save succeeded. Every saving failure goes through broadcastError instead.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * One action serves every failure and cancel of all three operations. Receivers tell them
     * apart by EXTRA_STATUS, which holds the status field as last set.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Always includes the status. The file name and playlist ID are added only when non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Lets callers such as the player screen install a playlist that a later EXPAND or SAVE intent
     * will use, without a LOAD through this service.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while
     * onHandleIntent is busy. The queued CANCEL intent itself does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the cancel check but is still handed to the superclass below.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL_LOAD.equals(action)) {
                // Because this flag is never reset, later LOAD intents on this instance end as
                // CANCELLED_LOADING and EXPAND intents as CANCELLED_EXPANDING.
                cancelled = true;
                if (playlistLoader != null) {
                    // The state is written directly on whatever loader the field holds, which
                    // after savePlaylist is the saving loader.
                    playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping leads to onDestroy, which also cancels any loader or expander still
                // running.
                stopSelf();
            }
        }
        // The superclass queues every intent, CANCEL included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     *  Sets up the local broadcast manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     *   Cancels any load or expansion that is still in progress.
     */
    @Override
    public void onDestroy() {
        // A loader is left running while the status is SAVING, so an in-progress save is not cut
        // short.
        if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) &&
                (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        // Only an expander that is pending or expanding is cancelled. A finished one is left as
        // is.
        if ((playlistExpander != null) &&
                (playlistExpander.isPending() || playlistExpander.isExpanding())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the playlist load status from the shared preferences.
     * @param context context used to open the shared preferences.
     * @return the current playlist loading status from the shared preferences
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        // UNKNOWN is returned when nothing has been saved yet, for example before the service has
        // handled any intent.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must use the same file name as saveStatus, or the status is never found.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.telteren.fantasyapp.Audioplayer_1611820986_c67a8be20b.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs == null) || !prefs.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.UNKNOWN;
        } else {
            String statusString = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
            // constant.
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Tells whether the status indicates the playlist is expanding.
     * @param context context used to open the shared preferences.
     * @return true if the loading status is EXPANDING
     */
    static boolean isExpanding(ContextWrapper context) {
        // Each call reads preferences afresh, so the answer can change between calls while the
        // service is running.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Tells whether the status indicates the playlist is loading or expanding.
     * @param context context used to open the shared preferences.
     * @return true if the loading status is LOADING or EXPANDING
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Tells whether the status indicates the playlist is saving or expanding.
     * @param context context used to open the shared preferences.
     * @return true if the loading status is SAVING or EXPANDING
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Creates an intent for loading a playlist.
     * @param context the context wrapping the application creating the intent.
     * @param fileName name of the file containing the playlist.
     * @return an intent for loading a playlist
     *
     */
    static Intent createLoadIntent(final Context context, String fileName) {
        // Naming this class makes the intent explicit, so it starts this service. The data URI is
        // null, and only the action and extras matter.
        final Intent managerIntent = new Intent(
                ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1611820986_c67a8be20b_PlaylistManager.class);
        managerIntent.putExtra(EXTRA_FILENAME, fileName);
        // Zero disables the age check, so this intent always loads regardless of age.
        managerIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return managerIntent;
    }

    /**
     * Key in the preferences file shared by saveStatus and readStatus.
     */
    private final static String PREF_KEY_STATUS = "STATUS";

    /**
     * Intent action to load (or reload) a playlist.
     * Broadcasts ACTION_BROADCAST_PLAYLIST_LOADED or ACTION_BROADCAST_PLAYLIST_NOT_LOADED
     * depending on the result.
     */
    private static final String ACTION_LOAD_PLAYLIST = "com.telteren.fantasyapp.Audioplayer_1611820986_c67a8be20b" + ".PlaylistManager.action.LOAD";

    /**
     * Intent action to expand a playlist with file names read from resources.
     * Broadcasts ACTION_BROADCAST_PLAYLIST_EXPANDED.
     */
    private static final String ACTION_EXPAND_PLAYLIST = "com.telteren.fantasyapp.Audioplayer_1611820986_c67a8be20b" + ".PlaylistManager.action.EXPAND";

    /**
     * Intent action to save the playlist to a file.
     */
    private static final String ACTION_SAVE_PLAYLIST = "com.telteren.fantasyapp.Audioplayer_1611820986_c67a8be20b" + ".PlaylistManager.action.SAVE";

    /**
     * Intent action to cancel the loading/expanding process.
     */
    private static final String ACTION_CANCEL_LOAD = "com.telteren.fantasyapp.Audioplayer_1611820986_c67a8be20b" + ".PlaylistManager.action.CANCEL";

    // broadcast intents
    /**
     * Broadcast action indicating that the playlist has been loaded.
     * The filename that was just loaded is stored in EXTRA_FILENAME.
     */
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast action indicating that the playlist has been expanded.
     */
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast action indicating that the playlist has been saved.
     */
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast action indicating that a problem occurred while loading, expanding, or saving the file.
     * The filename, if any, is stored in EXTRA_FILENAME.
     * The status of the load or save operation is stored in EXTRA_STATUS.
     */
    private static final String ACTION_BROADCAST_ERROR = "broadcast.ERROR";

    /**
     * Broadcast action indicating that the playlist has not been loaded.
     * The filename that was just loaded is stored in EXTRA_FILENAME.
     * The status of the load operation is stored in EXTRA_STATUS.
     */
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";

    // Intent extra keys
    private static final String EXTRA_STATUS = "com.telteren.fantasyapp.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * The same key is used in request intents and in result broadcasts, so a receiver reads the
     * file name under the key the caller wrote.
     */
    private static final String EXTRA_FILENAME = "com.telteren.fantasyapp.PlaylistManager.extra.FILENAME";
    /**
     * The four resource ID extras are read only by EXPAND. Each names one string array, passed to
     * expand() in this order: files, titles, descriptions, track types.
     */
    private static final String EXTRA_FILES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read with a default of false, so EXPAND saves only when a caller sets this extra.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Read with getLongExtra, so a value stored as an int is not found and the 24-hour default
     * applies instead.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. Used only when the intent lacks the age extra.
     */
    private static final long DEFAULT_AGE_MS = 24 * 60 * 60 * 1000;
}
