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
* A background IntentService that loads, saves or expands a Playlist on a separate thread.
* <p/>
* Whenever a load, save or expansion completes (successfully or not) it broadcasts a
* message. The current PlaylistStatus is persisted in shared preferences so that callers
* can tell whether the service is loading, saving or expanding, and the most recently
* loaded Playlist is kept in a static field.
* <ul>
* <li>ACTION_CANCEL: cancels any in-progress load or expansion and stops the service</li>
* <li>ACTION_EXPAND: expands the loaded Playlist using the track files, titles, descriptions
* and track types string arrays from resources, optionally saving it afterwards</li>
* <li>ACTION_LOAD: loads a Playlist from a file</li>
* <li>ACTION_SAVE: saves the loaded Playlist to a file</li>
* </ul>
* Each Action reports its results via separate Broadcast Actions.
*/
public class Audioplayer_1611821527_1659146299_PlaylistManager extends IntentService {

    /**
     * Every ACTION_ and BROADCAST_ constant starts with getActionPrefix(). The EXTRA_ keys use a
     * shorter prefix and do not.
     */
    public static final String ACTION_LOAD = "com.telteren.fantasyapp.Audioplayer_1611821527_1659146299.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.telteren.fantasyapp.Audioplayer_1611821527_1659146299.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.telteren.fantasyapp.Audioplayer_1611821527_1659146299.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.telteren.fantasyapp.Audioplayer_1611821527_1659146299.PlaylistManager.action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = "com.telteren.fantasyapp.Audioplayer_1611821527_1659146299.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.telteren.fantasyapp.Audioplayer_1611821527_1659146299.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.telteren.fantasyapp.Audioplayer_1611821527_1659146299.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.telteren.fantasyapp.Audioplayer_1611821527_1659146299.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * This action is used for every failure: cancelled or invalid loads, failed or cancelled
     * expansions, and failed saves. Receivers tell them apart by EXTRA_STATUS.
     */
    public static final String BROADCAST_PLAYLIST_ERROR = "com.telteren.fantasyapp.Audioplayer_1611821527_1659146299.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME = "com.telteren.fantasyapp.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE = "com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.telteren.fantasyapp.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_FILES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String SHARED_PREFS_PLAYLIST_MANAGER = "com.telteren.fantasyapp.Audioplayer_1611821527_1659146299.PlaylistManager";

    private static final String SP_STATUS = "STATUS";

    /**
     * The loader, expander, status and cancel flag are volatile. onStartCommand and onDestroy
     * write them on the main thread while onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile boolean cancelled;

    /**
     * This is static, so it outlives each service instance. The load and expand handlers and
     * setLoadedPlaylist all replace it.
     */
    private static Playlist loadedPlaylist;

    private LocalBroadcastManager broadcaster;


    public Audioplayer_1611821527_1659146299_PlaylistManager() {
        super("Audioplayer_1611821527_1659146299_PlaylistManager");
    }


    /**
     * Intents built here always carry a max age of 0, so the 24h default in onHandleIntent applies
     * only to intents built elsewhere without the extra.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null,context, Audioplayer_1611821527_1659146299_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // don't enforce a max age on loading by default
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale or throws. STALE, NOT_FOUND and
     * ERROR_LOADING are set here, also for a failure; a cancel leaves the status to the caller.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMillis) {

        Playlist playlist = null;
        try {
            this.loader = new Playlist.PlaylistLoader();
            if (this.loader != null) {

                // The clock is read before loading, so the time the load takes is not counted in
                // the age.
                long now = System.currentTimeMillis();

                this.loader.load(this, filename);
                if (this.loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                // if the loading was cancelled or failed then return null... playlist has not been loaded
                if (this.loader.isCancelled() || this.loader.hasError()) {
                    return null;
                }

                final long age = now - this.loader.age;
                // A max age of 0 or less disables the check. A timestamp in the future (negative
                // age) counts as stale. Example: max 86,400,000 ms and a file written 25h ago give
                // an age of 90,000,000, which is stale.
                final boolean isStalePlaylist = (maxAgeInMillis > 0 && (age < 0 || age > maxAgeInMillis));

                if (isStalePlaylist) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                } else {
                    // build the Playlist from the loaded data
                    playlist = this.loader.build(this);
                    setStatus(PlaylistStatus.FRESH);

                    // store a reference to the Playlist for use by the AudioService
                    AudioService.onPlaylistLoaded(playlist);
                }
            }

        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {

        boolean success = false;

        // A null playlist or a null or empty filename skips saving and falls through to
        // ERROR_SAVING. The error broadcast may then carry no filename.
        if (playlist != null && filename != null && !"".equals(filename)) {

            try {
                setStatus(PlaylistStatus.SAVING);

                // Saving reuses the loader field, which is why onDestroy leaves the loader alone
                // while the status is SAVING.
                this.loader = new Playlist.PlaylistLoader(playlist);
                if (this.loader != null) {
                    this.loader.save(this, filename);

                    // broadcast the fact we have saved it
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    success = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (success == false) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * The status is kept in memory for the broadcasts' EXTRA_STATUS and also persisted, so other
     * components can read it through readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(SP_STATUS, status);
    }

    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = contextWrapper
                .getSharedPreferences(SHARED_PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(SP_STATUS)) {
                String name = preferences.getString(SP_STATUS, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException for a name that is not a constant.
                // Renaming a PlaylistStatus constant breaks values already stored.
                status = PlaylistStatus.valueOf(name);
            }

        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    // expanding counts as both loading and saving
    static boolean isLoading(ContextWrapper context) {
        // EXPANDING counts as loading here and as saving in isSaving.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    private void persistStatus(String key, PlaylistStatus status) {

        SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored status is updated before any
                // broadcast that follows setStatus.
                editor.commit();
            }
        }
    }

    public static String getActionPrefix() {
        return "com.telteren.fantasyapp.Audioplayer_1611821527_1659146299.PlaylistManager.";
    }

    private void broadcastSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);

    }

    /**
     * This returns a reference to the loaded Playlist if a successful Playlist load has
     * completed.
     *
     * @return The loaded Playlist (if successfully loaded).
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1611821527_1659146299_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels any in-progress loading (unless saving) or expanding when the Service is destroyed.
     */
    @Override
    public void onDestroy() {

        // A save in progress uses the same loader field, so it is not cancelled here.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null) {
                if (this.loader.isSaving() || this.loader.isLoading()) {
                    // cancel loading
                    this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }

        if (this.expander != null) {
            if (this.expander.isExpanding() || this.expander.isPending()) {
                // cancel expanding
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent i) {

        if (i != null) {
            final String action = i.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = i.getStringExtra(EXTRA_FILENAME);
                // The 24h default (24 × 60 × 60 × 1000 = 86,400,000 ms) applies only when the
                // extra is absent.
                final long maxAgeMillis = i.getLongExtra(EXTRA_MAX_AGE, (24L * 60L * 60L * 1000L));
                if (filename != null && !"".equals(filename)) {

                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel can arrive from onStartCommand on the main thread while
                    // loadPlaylist runs. Any of these three signals turns the result into
                    // CANCELLED_LOADING, even if a playlist was returned.
                    if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // send a message to inform any BroadcastReceiver that the Playlist is loaded
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is set before its id is read for the broadcast.
                            loadedPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                    } else {
                        // send a message to inform the UI that the Playlist was NOT loaded successfully
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells the receiver why the load produced nothing, for example
                        // STALE, NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcast);

                    }
                } else {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // send a message to inform the UI that the Playlist was NOT loaded successfully
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the playlist from the last successful load or expansion.
                // Without one, only ERROR_EXPANDING is reported.
                setStatus(PlaylistStatus.EXPANDING);

                // This local shadows the static field of the same name. The write further down
                // uses the class-qualified name to reach the static.
                final Playlist loadedPlaylist = getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    final String playlistId = loadedPlaylist.id;

                    // All four resource ids must be supplied. With the default 0, getStringArray
                    // throws Resources.NotFoundException, which is not caught here.
                    final int filesResId = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = i.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, since "".equals(null) is false.
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename) && i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist = null;

                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // send a message to inform the UI that the Playlist was NOT expanded
                        broadcastError(null, loadedPlaylist.id);
                        return;

                    } else if (loadedPlaylist != null) {

                        final Resources resources = getResources();
                        if (resources != null) {
                            // expand the loaded Playlist using the string arrays from resources
                            this.expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.name);
                            if (this.expander != null) {

                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] types = resources.getStringArray(typesResId);

                                // These fields are copied so the expanded playlist keeps the
                                // loaded playlist's metadata.
                                this.expander.description = loadedPlaylist.description;
                                this.expander.source = loadedPlaylist.source;
                                this.expander.version  = loadedPlaylist.version;
                                this.expander.settings = loadedPlaylist.settings;
                                expandedPlaylist = this.expander.expand(files, titles, descriptions, types).build();

                            }
                        }
                    }
                    // The expander can be cancelled from the main thread during expand, so
                    // cancellation is checked before the result is used.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // send a message to inform the UI that the Playlist was NOT expanded
                        broadcastError(null, playlistId);

                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // inform the AudioService of the expansion
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            // send a message to inform any BroadcastReceiver that the Playlist is expanded
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // store a reference to the expanded Playlist
                            Audioplayer_1611821527_1659146299_PlaylistManager.loadedPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }

                        if (saveAfterExpanding) {
                            // The save runs after the expanded broadcast and sends its own saved
                            // or error broadcast. The status moves on from EXPANDED.
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // send a message to inform the UI that the Playlist was NOT expanded
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getLoadedPlaylist(), i.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {

        // check if we've been issued with a cancel command
        if (i != null && ACTION_CANCEL.equals(i.getAction())) {
            // onStartCommand runs on the main thread before the intent is queued. This lets a
            // cancel reach work already running, instead of waiting behind it in the IntentService
            // queue.
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        // process the request normally
        return super.onStartCommand(i, flags, startId);
    }


}
