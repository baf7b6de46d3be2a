/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. onHandleIntent dispatches by action: LOAD goes
 * through loadPlaylist, EXPAND builds a new playlist from four string-array resources and may then
 * call savePlaylist, and SAVE writes the static currentPlaylist. Every status change goes through
 * setStatus, which updates the volatile field and also commits it to private SharedPreferences, so
 * the static getStatus and is* helpers can read progress from any Context. CANCEL is acted on in
 * onStartCommand on the main thread, which sets flags that the worker checks once a load or expand
 * returns.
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

public class Audioplayer_1611820385_c654def1cd_PlaylistManager extends IntentService {
    /**
     * Last status set by this instance. onDestroy reads it on the main thread, and broadcastError
     * sends its name; it mirrors the STATUS preference.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Loader for the current load or save, replaced on each. onStartCommand and onDestroy read it
     * from the main thread to mark it CANCELLED, hence volatile.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Expander from the latest EXPAND. It stays set across later intents handled by this instance,
     * so its cancelled state also affects the LOAD check.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared in this class, so it stays true for
     * the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives each service instance. SAVE and EXPAND read it, and
     * setCurrentPlaylist, a successful LOAD and a successful EXPAND replace it.
     */
    private static Playlist currentPlaylist;
    /**
     * Assigned in onCreate; every broadcast helper depends on it.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1611820385_c654def1cd_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1611820385_c654def1cd_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent with a max age of 0, which turns off the staleness check
     * because loadPlaylist compares ages only when maxAge > 0.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager.action.LOAD", null, context,
                Audioplayer_1611820385_c654def1cd_PlaylistManager.class);
        intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns a built playlist only if the load ends without error or cancellation and the saved
     * copy passes the age check; otherwise returns null. The status records STALE, NOT_FOUND or
     * ERROR_LOADING, or stays LOADING if the loader was cancelled.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        this.playlistFile = new Playlist.PlaylistLoader();
        if (this.playlistFile != null)
            try {
                // Taken before load, so the age is measured from the moment loading began rather
                // than from when it finished.
                long now = System.currentTimeMillis();
                // FileNotFoundException is caught before IOException because it is a subclass; in
                // the other order the first handler would take both.
                this.playlistFile.load(this, fileName);
                if (this.playlistFile.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if ((!this.playlistFile.isCancelled()) && (!this.playlistFile.hasError())) {
                    // The age is now minus the saved timestamp. For example, with maxAge 86400000
                    // a copy 90000000 ms old is STALE, and a negative age from a future timestamp
                    // is STALE too.
                    long age = now - this.playlistFile.age;
                    // The saved copy is older than the allowed maximum age
                    if ((maxAge > 0L) && ((age < 0L) || (age > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // AudioService is notified here, before onHandleIntent stores the playlist
                        // in currentPlaylist and broadcasts it.
                        playlist = this.playlistFile.build(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException notFound) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        return playlist;
    }

    /**
     * Reads the committed status, so any component sees the last setStatus value even after the
     * service has stopped. It is UNKNOWN if nothing has been stored, and the stored string must be
     * an enum constant name for valueOf.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager", Context.MODE_PRIVATE);
        if ((preferences != null) && (preferences.contains("STATUS")))
            playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return playlistStatus;
    }

    /**
     * Prefix of the action and broadcast strings used here. The extra keys use a different prefix
     * without the numbered segment.
     */
    public static String getPackagePrefix() {
        return "com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager.";
    }

    /**
     * Lets other classes seed the playlist that later SAVE and EXPAND intents act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty name fails at once with ERROR_SAVING and an error
     * broadcast. Otherwise a new loader wraps the playlist, and SAVED is set only if save returns
     * without an IOException.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if ((playlist == null) || (fileName == null) || ("".equals(fileName))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing playlistFile lets CANCEL mark this saver. onDestroy skips it while the
            // status is SAVING.
            this.playlistFile = new Playlist.PlaylistLoader(playlist);
            if (this.playlistFile != null)
                try {
                    this.playlistFile.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
        }
    }

    /**
     * The field is set before the preference so a main-thread reader of status never lags the
     * stored value.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        putStatus("STATUS", playlistStatus);
    }

    /**
     * Sent through LocalBroadcastManager, so only in-process receivers registered with it get the
     * file name.
     */
    private void broadcastPlaylistSaved(String fileName) {
        final Intent intent = new Intent();
        intent.setAction("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, which is acceptable because setStatus is called only from
     * onHandleIntent and its helpers on the worker thread.
     */
    private void putStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences preferences = getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name tells receivers which step failed. LOAD failures pass the file name, EXPAND
     * failures pass the playlist id, and null values are left out.
     */
    private void broadcastError(String fileName, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null)
            intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading too. The value is read from preferences, not from the field.
     */
    static boolean isLoading(ContextWrapper wrapper) {
        PlaylistStatus playlistStatus = getStatus(wrapper);
        return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * True for SAVING and also for EXPANDING.
     */
    static boolean isSaving(ContextWrapper wrapper) {
        PlaylistStatus playlistStatus = getStatus(wrapper);
        return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any intent is handled, since onCreate precedes onStartCommand.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // IntentService stops itself once its queue is empty, so this also runs after normal
        // completion. A loader still loading or saving is marked CANCELLED unless the status is
        // SAVING, which lets a running save finish.
        if (this.status != PlaylistStatus.SAVING)
            if ((this.playlistFile != null) && ((this.playlistFile.isLoading()) || (this.playlistFile.isSaving())))
                this.playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        // An expander that is still pending or expanding is cancelled.
        if ((this.playlistExpander != null) && ((this.playlistExpander.isPending()) || (this.playlistExpander.isExpanding())))
            this.playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Called on the worker thread, one queued intent at a time.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager.action.LOAD".equals(action)) {
                // Set before the name is checked, so an empty name records LOADING and then
                // ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME");
                // Without the extra, the max age is 86400000 ms, that is 24 hours;
                // createLoadIntent always sends 0 instead.
                long maxAge = intent.getLongExtra("com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((fileName != null) && (!"".equals(fileName))) {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Reports a result only if the service, the loader and any expander left from
                    // an earlier EXPAND are all uncancelled; otherwise it falls to
                    // CANCELLED_LOADING.
                    if ((!this.cancelled) && ((this.playlistFile == null) || (!this.playlistFile.isCancelled())) && ((this.playlistExpander == null) || (!this.playlistExpander.isCancelled()))) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before sending, so a receiver that calls
                                // getCurrentPlaylist gets the new playlist.
                                currentPlaylist = playlist;
                                broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", fileName);
                                broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            // STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.STATUS", this.status.name());
                            broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", fileName);
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        // Reached after the load returns, so work already done is discarded and
                        // only the error broadcast goes out.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    // A null or empty name never reaches the loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager.action.EXPAND".equals(action)) {
                // During EXPANDING, isLoading and isSaving both report true.
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so a setCurrentPlaylist call from another thread cannot
                // swap the playlist mid-expand.
                Playlist current = currentPlaylist;
                if (current != null) {
                    String playlistId = current.id;
                    // Each id defaults to 0 if missing, so callers must supply all four for
                    // getStringArray to succeed.
                    int filesResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFileName = intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding;
                    // A save follows only if the flag is set and the name is not empty. A null
                    // name passes this test, and savePlaylist then reports ERROR_SAVING.
                    if (("".equals(saveFileName)) || (!intent.getBooleanExtra("com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
                        saveAfterExpanding = false;
                    else
                        saveAfterExpanding = true;
                    Playlist expanded = null;
                    // A cancel received before this point skips the expansion entirely.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else if (current != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // A new expander per EXPAND, stored in the field so that a CANCEL can
                            // reach it.
                            this.playlistExpander = new Playlist.PlaylistExpander(current.id, current.name);
                            if (this.playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copies the metadata so the expanded playlist keeps the current
                                // one's name, description, subtitle and category.
                                this.playlistExpander.name = current.name;
                                this.playlistExpander.description = current.description;
                                this.playlistExpander.subtitle = current.subtitle;
                                this.playlistExpander.category = current.category;
                                expanded = this.playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // This is checked before the result, so a cancel during expand is reported
                    // as CANCELLED_EXPANDING even if build returned a playlist.
                    if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expanded != null) {
                        // On success, AudioService is told, currentPlaylist is replaced, and the
                        // new id is broadcast, all before the optional save moves the status on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            broadcast.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            this.broadcastManager.sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding)
                            savePlaylist(expanded, saveFileName);
                    } else {
                        // Expanded stays null when getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    return;
                }
                // Reached only when there was no current playlist, so neither a name nor an id is
                // sent.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            } else if ("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the static playlist; if it is null, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME"));
            } else if ("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, not after the queue, so flags set
        // here reach the work in progress. stopSelf asks the service to stop, and super still
        // queues the intent, whose branch in onHandleIntent does nothing.
        if ((intent != null) && ("com.telteren.fantasyapp.Audioplayer_1611820385_c654def1cd.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
            this.cancelled = true;
            if (this.playlistFile != null)
                this.playlistFile.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            if (this.playlistExpander != null)
                this.playlistExpander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
