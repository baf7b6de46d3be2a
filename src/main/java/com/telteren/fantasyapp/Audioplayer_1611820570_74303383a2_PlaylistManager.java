/*
 * An IntentService that loads, expands and saves playlists on its worker thread, one queued intent
 * at a time, dispatched by action in onHandleIntent. Each step records a PlaylistStatus both in a
 * volatile field and in private SharedPreferences, so other components can poll it through the
 * static readStatus helpers without holding a service reference. Results go out as local
 * broadcasts and as calls into AudioService. The last loaded or expanded playlist lives in a
 * static field, and EXPAND and SAVE work on it, so a LOAD or setCurrentPlaylist must come first.
 * CANCEL is caught in onStartCommand on the main thread, where it sets flags that the worker
 * checks after loading or expanding.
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

public class Audioplayer_1611820570_74303383a2_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy touch it on the main thread while
     * onHandleIntent uses it on the worker thread; each load and each save replaces it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Mirrors the last value persisted by updateStatus; error and not-loaded broadcasts read it,
     * so it must be updated before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent, and nothing in this class clears it, so it stays true for the
     * rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Static so the playlist outlives the service instance, which stops once its queue drains; the
     * next instance's EXPAND or SAVE still finds it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1611820570_74303383a2_PlaylistManager() {
        super("Audioplayer_1611820570_74303383a2_PlaylistManager");
    }

    /**
     * Passes a maximum age of 0, which loadPlaylist treats as no limit, so a saved playlist of any
     * age is accepted; without the extra, onHandleIntent would default to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager.action.LOAD", null, context, Audioplayer_1611820570_74303383a2_PlaylistManager.class);
        intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns a built playlist only when the load neither failed nor was cancelled and its age is
     * within the limit, and AudioService is told about it before returning. Otherwise it returns
     * null, leaving the status at ERROR_LOADING, STALE or NOT_FOUND. Example: with a limit of
     * 86,400,000 and loader.age 90,000,000 ms before the start time, the age exceeds the limit,
     * giving STALE and null. A timestamp later than the start gives a negative age, which is
     * rejected whenever the limit is positive.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The time is taken before the load, so the time spent reading the file does not
                // count toward the playlist's age.
                long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, filename);
                // An error only sets the status here; the next check then skips the build, so
                // control still reaches the return.
                if (this.loader.hasError()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (!this.loader.isCancelled() && !this.loader.hasError()) {
                    long age = currentTimeMillis - this.loader.age;
                    // A non-positive maximum age accepts a playlist of any age
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = this.loader.build(this);
                        updateStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        updateStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException catch, because
                // FileNotFoundException is a subclass and would otherwise be reported as
                // ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status, so it works from any context; a missing key gives UNKNOWN.
     * Enum.valueOf throws IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus;
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        // This preferences file name and the "STATUS" key must match what saveStatus writes.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences == null || !sharedPreferences.contains("STATUS")) {
            playlistStatus = defaultStatus;
        } else {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", defaultStatus.name()));
        }
        return playlistStatus;
    }

    public static String getActionPrefix() {
        return "com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING; a null
     * filename is left out of the error broadcast. Otherwise the status moves through SAVING to
     * either SAVED with a saved broadcast, or ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        updateStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The field is set before persisting, and broadcastError reads the field, so calling this
     * first keeps broadcasts and the stored status in agreement.
     */
    private void updateStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously, which is acceptable on the worker thread and means
                // readStatus sees the new value as soon as this returns.
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the current field, so each caller sets the error status first;
     * the filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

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
        // Every broadcast goes through this manager, and onCreate runs before any onHandleIntent
        // call, so it is never null there.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Marks the loader cancelled only when it is busy loading or saving, and not while the
        // service status is SAVING, so a save in progress is left to finish.
        if (!(this.status == PlaylistStatus.SAVING || this.loader == null || !(this.loader.isLoading() || this.loader.isSaving()))) {
            this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        // A pending or running expansion is cancelled so that onHandleIntent discards its result.
        if (this.expander != null && (this.expander.isPending() || this.expander.isExpanding())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME");
                // When the extra is absent the limit defaults to 24 * 60 * 60 * 1000 = 86,400,000
                // ms, one day; createLoadIntent always supplies 0 instead.
                long maxAgeMillis = intent.getLongExtra("com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                // A cancellation, whether through the flag, the loader or a leftover expander,
                // outranks the load result and is reported as CANCELLED_LOADING.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before the broadcast is sent, so
                        // receivers that call getCurrentPlaylist see the new one.
                        currentPlaylist = loadedPlaylist;
                        loadedIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
                        loadedIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    // The status extra carries STALE, NOT_FOUND or ERROR_LOADING as set by
                    // loadPlaylist, so receivers can tell why nothing loaded.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if ("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the static playlist; if there is none, the else
                // branch reports ERROR_EXPANDING with neither filename nor id.
                Playlist originalPlaylist = currentPlaylist;
                if (originalPlaylist != null) {
                    String playlistId = originalPlaylist.id;
                    // A missing resource id extra leaves 0, which Resources.getStringArray rejects
                    // with Resources.NotFoundException, so senders must supply all four array ids.
                    int filesResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off. A null filename passes this check, but
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // A cancellation that arrived before the expansion started ends the request
                    // here without building anything.
                    if (this.cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else if (originalPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the original's id and name, and the next lines
                            // copy its author, artwork, genre and publisher, so those carry over
                            // to the expanded playlist.
                            this.expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.author = originalPlaylist.author;
                                this.expander.artwork = originalPlaylist.artwork;
                                this.expander.genre = originalPlaylist.genre;
                                this.expander.publisher = originalPlaylist.publisher;
                                // The four string arrays are passed together to expand, and build
                                // produces the new playlist.
                                expandedPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancellation during expansion discards the built playlist; neither
                    // AudioService nor currentPlaylist is updated.
                    if (this.expander != null && this.expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        // On success the order is: EXPANDED status, AudioService, static playlist
                        // replaced, broadcast, then an optional save, which moves the status on to
                        // SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            expandedIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                            return;
                        }
                        return;
                    }
                    // Reached only when no playlist was built, for example because getResources
                    // returned null.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever is in the static playlist; if none has been loaded, savePlaylist
                // turns this SAVING status into ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME"));
            } else if ("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so CANCEL takes effect while
        // the worker is busy. Queued through onHandleIntent alone, it would wait until the current
        // job finished. The CANCEL intent is still passed to super, so it is queued as well, and
        // onHandleIntent then ignores it.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.telteren.fantasyapp.Audioplayer_1611820570_74303383a2.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // stopSelf asks the system to stop the service, which leads to onDestroy
                // cancelling any remaining loader or expander work.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
