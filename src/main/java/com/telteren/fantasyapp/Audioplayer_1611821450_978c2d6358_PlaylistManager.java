/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a named
 * file through Playlist.PlaylistLoader, EXPAND builds a larger playlist from the static current
 * playlist plus four string-array resources, and SAVE writes the current playlist to a file. Each
 * step records a PlaylistStatus both in a field and in private SharedPreferences, so the static
 * isLoading, isExpanding and isSaving checks can read it from any context. Results go out as local
 * broadcasts, and successful load and expand broadcasts also replace the static current playlist.
 * CANCEL is caught in onStartCommand on the main thread, which flags the running loader or
 * expander and stops the service.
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

public class Audioplayer_1611821450_978c2d6358_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared with static callers and outlives any one service instance; SAVE
     * writes it, EXPAND reads it, and the load and expand broadcasts or setCurrentPlaylist replace
     * it.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Last status set by this instance; volatile because onDestroy reads it on the main thread
     * while onHandleIntent writes it on the worker thread. The static queries read the persisted
     * copy, not this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The current job's loader and expander are kept in fields so onStartCommand and onDestroy,
     * both on the main thread, can mark them cancelled while the worker thread is still using
     * them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared here, so once set it stays true for the rest
     * of this instance and is checked by both LOAD and EXPAND.
     */
    private volatile boolean cancelled;

    public Audioplayer_1611821450_978c2d6358_PlaylistManager() {
        super("Audioplayer_1611821450_978c2d6358_PlaylistManager");
    }

    /**
     * The action is getActionPrefix() plus action.LOAD, matching the literal tested in
     * onHandleIntent. Max age is set to 0, which turns off the staleness check in loadPlaylist
     * because that check only applies when maxAgeMillis is above 0.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1611821450_978c2d6358_PlaylistManager.class);
        intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null on staleness, a missing file, an I/O error, cancellation or failure. Only
     * STALE, NOT_FOUND and ERROR_LOADING (also for a failure) set a status here; a cancel keeps
     * LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // now is captured before load runs, so the age computed below is measured from the
                // start of the request.
                long now = System.currentTimeMillis();

                loader.load(this, filename);
                // An error the loader reports without throwing sets ERROR_LOADING and skips the
                // build below, so null is returned.
                if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                if (!(loader.isCancelled() || (loader.hasError()))) {
                    // loader.age is used as the playlist's timestamp in milliseconds: with
                    // maxAgeMillis 86,400,000 and a timestamp two days before now, age is
                    // 172,800,000 and the result is STALE. A negative age, from a timestamp later
                    // than now, also counts as stale.
                    long age = now - loader.age;

                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }

                    // Only a fresh, uncancelled load is built, marked FRESH and handed to
                    // AudioService before being returned; the caller does the broadcasting.
                    playlist = loader.build(this);

                    setStatus(PlaylistStatus.FRESH);

                    AudioService.onPlaylistLoaded(playlist);
                }
            }

            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }

            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the value saveStatus persisted to the same preferences file, so it reflects the last
     * setStatus of any instance, even after the service has stopped; UNKNOWN if nothing was
     * stored. A stored string that is not a PlaylistStatus name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611821450_978c2d6358.PlaylistManager", MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Obtained before any intent is handled, since every broadcast method sends through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; otherwise a loader still loading or saving is
        // marked CANCELLED through its state field, the same way onStartCommand cancels it.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isSaving()) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }

        // The expander is cancelled whatever the status, as long as it is pending or still
        // expanding.
        if (expander != null) {
            if (expander.isPending() || expander.isExpanding()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving, so a running expand makes
        // both checks true.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    public static String getActionPrefix() {
        return "com.telteren.fantasyapp.Audioplayer_1611821450_978c2d6358.PlaylistManager.";
    }

    /**
     * Sets the playlist that SAVE writes and EXPAND expands; the load and expand broadcasts also
     * overwrite it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
        // broadcast that carries the filename only if it is non-null. Otherwise the status moves
        // to SAVING, then to SAVED with a saved broadcast, or to ERROR_SAVING on an IOException.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the shared field, but since the status is SAVING at this point onDestroy
            // will not cancel it.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            String action = intent.getAction();

            // Each action literal is the getActionPrefix() value with the suffix written out, so
            // these must stay in step with getActionPrefix and createLoadIntent.
            if ("com.telteren.fantasyapp.Audioplayer_1611821450_978c2d6358.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the filename is checked, so isLoading reports the
                // job as started even if it fails at once.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME");
                long maxAgeMillis = intent.getLongExtra("com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24); //default max age of the playlist is 1 day;

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation wins over any result, so even a playlist that did load is
                    // reported as CANCELLED_LOADING through the error broadcast. The expander test
                    // can match an expander left in the field by an earlier EXPAND in this
                    // instance, since LOAD never sets it.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((this.expander != null) && expander.isCancelled())) { //cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // A loaded playlist becomes the current one only here, inside
                        // broadcastPlaylistLoaded.
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // Null without cancellation means the status is STALE, NOT_FOUND or
                        // ERROR_LOADING, which the not-loaded broadcast passes on in its status
                        // extra.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else if ("com.telteren.fantasyapp.Audioplayer_1611821450_978c2d6358.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND uses whatever playlist is current when the intent is handled, not when it
                // was sent; with none, it fails with ERROR_EXPANDING and an error broadcast
                // carrying neither filename nor id.
                Playlist originalPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String originalPlaylistId = null;
                String expandedPlaylistFilename = null;
                boolean saveExpandedPlaylist = false;

                if (originalPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    originalPlaylistId = originalPlaylist.id;
                    // Each resource-id extra that is absent comes back as 0.
                    int filesResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    expandedPlaylistFilename = intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME");
                    // !"".equals(...) is true for a null filename, so a null name with the save
                    // flag still requests a save, which savePlaylist then reports as ERROR_SAVING.
                    saveExpandedPlaylist = (!"".equals(expandedPlaylistFilename) && intent.getBooleanExtra("com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // A CANCEL that arrived earlier stops the expand before any work and returns,
                    // so none of the result handling below runs.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else if (originalPlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // The expander takes the original's id and name, and the lines below
                            // copy its description, author, category and image URL; the four
                            // arrays go to expand in the order they were read.
                            expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);

                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = originalPlaylist.description;
                                expander.author = originalPlaylist.author;
                                expander.category = originalPlaylist.category;
                                expander.imageUrl = originalPlaylist.imageUrl;
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel from onStartCommand during expand() takes precedence over a built
                    // result.
                    if ((expander != null) && expander.isCancelled()) { //cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else if (expandedPlaylist != null) {
                        // On success the status becomes EXPANDED, AudioService is told, and the
                        // broadcast makes the expanded playlist current, all before the optional
                        // save, which then moves the status on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);

                        if (saveExpandedPlaylist) {
                            savePlaylist(expandedPlaylist, expandedPlaylistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    }
                }
            } else if ("com.telteren.fantasyapp.Audioplayer_1611821450_978c2d6358.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes currentPlaylist as it is when this intent runs; savePlaylist sets
                // SAVING again, or ERROR_SAVING on bad input.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME");

                savePlaylist(currentPlaylist, filename);
            } else if ("com.telteren.fantasyapp.Audioplayer_1611821450_978c2d6358.PlaylistManager.action.CANCEL".equals(action)) {
                //cancel is handled in onStartCommand
            }
        }
    }

    /**
     * Every status change in this class goes through here, keeping the field and the persisted
     * copy in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611821450_978c2d6358.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so the new value is stored before setStatus
                // returns and the static status checks see it.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // A successful load replaces the shared current playlist before listeners are told.
            currentPlaylist = playlist;
            broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
            broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell a stale, missing or unreadable file apart.
        broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.STATUS", status.name());
        broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Every error broadcast carries the current status, which names the failed step, such as
        // ERROR_SAVING or CANCELLED_EXPANDING; filename and id extras are left out when null.
        broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist replaces the shared current one before the broadcast goes out.
            currentPlaylist = playlist;
            broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread as each intent arrives, before it joins the
            // worker queue, so CANCEL can reach the job already running instead of waiting behind
            // it.
            if ("com.telteren.fantasyapp.Audioplayer_1611821450_978c2d6358.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // The CANCEL intent is still passed to super below; if it reaches onHandleIntent,
                // nothing is done with it there.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
