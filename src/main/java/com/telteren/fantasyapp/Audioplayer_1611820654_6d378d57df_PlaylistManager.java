/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome by local broadcast under names built from the constants below. The
 * result of a load or expansion goes into a static field that outlives the service. Expansion and
 * save both work on that field, so a playlist must be loaded or set before either. Every status
 * change goes through setStatus, which also persists it, so the static queries can read it without
 * a running service. A cancel request is acted on in onStartCommand on the main thread; it sets
 * flags that the worker checks after each step.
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

/** Simple intent service that manages the longer-running playlist tasks. */
public class Audioplayer_1611820654_6d378d57df_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names share one prefix and extras use another, so senders and receivers
     * must build names through these constants rather than by hand.
     */
    public static final String ACTION_LOAD;
    public static final String ACTION_EXPAND;
    public static final String ACTION_SAVE;
    public static final String ACTION_CANCEL;
    public static final String NOTIFICATION_PLAYLIST_LOADED;
    public static final String NOTIFICATION_PLAYLIST_NOT_LOADED;
    public static final String NOTIFICATION_PLAYLIST_EXPANDED;
    public static final String NOTIFICATION_PLAYLIST_SAVED;
    public static final String NOTIFICATION_PLAYLIST_ERROR;

    /**
     * EXTRA_STATUS is sent out, not read: the not-loaded and error broadcasts carry the status
     * name under it.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS;
    public static final String EXTRA_FILENAME;
    public static final String EXTRA_PLAYLIST_ID;
    public static final String EXTRA_STATUS;
    public static final String EXTRA_FILES_RES_ID;
    public static final String EXTRA_TITLES_RES_ID;
    public static final String EXTRA_DESCRIPTIONS_RES_ID;
    public static final String EXTRA_TRACK_TYPES_RES_ID;
    public static final String EXTRA_SAVE_AFTER_EXPANDING;

    static {
        // With these values an action reads
        // com.telteren.fantasyapp.Audioplayer_1611820654_6d378d57df.PlaylistManager.action.LOAD,
        // while an extra reads com.telteren.fantasyapp.PlaylistManager.extra.FILENAME.
        String packageName = "com.telteren.fantasyapp.Audioplayer_1611820654_6d378d57df";
        String name = "PlaylistManager";
        String prefix = packageName + '.' + name + '.';
        // Extras use a shorter prefix than actions and broadcasts
        String extraPrefix = "com.telteren.fantasyapp." + name + '.';
        ACTION_LOAD = prefix + "action.LOAD";
        ACTION_EXPAND = prefix + "action.EXPAND";
        ACTION_SAVE = prefix + "action.SAVE";
        ACTION_CANCEL = prefix + "action.CANCEL";
        NOTIFICATION_PLAYLIST_LOADED = prefix + "broadcast.PLAYLIST_LOADED";
        NOTIFICATION_PLAYLIST_NOT_LOADED = prefix + "broadcast.PLAYLIST_NOT_LOADED";
        NOTIFICATION_PLAYLIST_EXPANDED = prefix + "broadcast.PLAYLIST_EXPANDED";
        NOTIFICATION_PLAYLIST_SAVED = prefix + "broadcast.PLAYLIST_SAVED";
        NOTIFICATION_PLAYLIST_ERROR = prefix + "broadcast.ERROR";
        EXTRA_MAX_AGE_MILLISECS = extraPrefix + "extra.MAX_AGE_MILLISECS";
        EXTRA_FILENAME = extraPrefix + "extra.FILENAME";
        EXTRA_PLAYLIST_ID = extraPrefix + "extra.PLAYLIST_ID";
        EXTRA_STATUS = extraPrefix + "extra.STATUS";
        EXTRA_FILES_RES_ID = extraPrefix + "extra.FILES_RES_ID";
        EXTRA_TITLES_RES_ID = extraPrefix + "extra.TITLES_RES_ID";
        EXTRA_DESCRIPTIONS_RES_ID = extraPrefix + "extra.DESCRIPTIONS_RES_ID";
        EXTRA_TRACK_TYPES_RES_ID = extraPrefix + "extra.TRACK_TYPES_RES_ID";
        EXTRA_SAVE_AFTER_EXPANDING = extraPrefix + "extra.SAVE_AFTER_EXPANDING";
    }

    /**
     * Static so the playlist outlives each service instance and stays readable through
     * getCurrentPlaylist. It is null until a load, an expansion or setCurrentPlaylist stores one.
     */
    private static Playlist currentPlaylist;

    /**
     * In-memory copy of the status; setStatus also writes it to shared preferences, which is what
     * the static queries read.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced on each load and each save and kept after the job ends, so onStartCommand and
     * onDestroy act on whichever loader was stored last.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only by an expansion and never cleared, so a later load still sees it; a cancelled
     * expander left in the field makes the next load end as CANCELLED_LOADING.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Null until onCreate runs; every broadcast goes through it.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Set on the main thread in onStartCommand and read on the worker thread, hence volatile.
     * Nothing resets it, so once set it stays true for this instance.
     */
    private volatile boolean cancelled;

    /**
     * The name passed to super names the single worker thread; intents queue there, so load,
     * expand and save never run at the same time.
     */
    public Audioplayer_1611820654_6d378d57df_PlaylistManager() {
        super("Audioplayer_1611820654_6d378d57df_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check. An intent without the extra gets the one-day
     * default in onHandleIntent instead.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // Targets this service class explicitly, so the intent starts this manager and not another
        // one with the same action.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1611820654_6d378d57df_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L /* no maximum age */);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable, or the loader is finished or
     * cancelled. On success it sets FRESH and notifies AudioService before returning.
     */
    private Playlist load(final String filename, final long maxAgeMillisecs) {
        // Assigned only in the two catch blocks; the try block returns on every path that does not
        // throw.
        PlaylistStatus newStatus;

        // Create a new loader

        loader = new Playlist.PlaylistLoader();

        // Load the playlist

        Playlist playlist = null;

        if (loader != null) {
            try {
                // Taken before reading, so the age below is measured from the start of the load
                // and time spent reading does not add to it.
                final long startMillisecs = System.currentTimeMillis();
                loader.load(this, filename);
                // ERROR_LOADING is stored here, but the method does not return at once; it falls
                // through to the return of null below.
                if (loader.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                // A failed or cancelled loader yields null here.
                if (!loader.hasError() && !loader.isCancelled()) {
                    // Age is measured from when this load started. With a max age of 86,400,000
                    // and age 90,000,000 ms earlier, the playlist is stale. A negative age
                    // also counts as stale.
                    final long ageMillisecs = startMillisecs - loader.age;

                    if (maxAgeMillisecs > 0L &&
                        (ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    } else {
                        // Built only when the age is within range or the check is off; this
                        // service is passed to build.
                        playlist = loader.build(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                }

                return playlist;
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // before the next one for a missing file to map to NOT_FOUND.
                newStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException ex) {
                ex.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }

            // Reached only after an exception, and the returned playlist is still null then.
            setStatus(newStatus);
        }

        return playlist;
    }

    /**
     * Reads the persisted status and returns UNKNOWN if none was ever written. A stored name that
     * matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences name and the "STATUS" key must match those used by setStatus and
        // putStatus.
        final SharedPreferences statusPrefs =
            ctx.getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611820654_6d378d57df.PlaylistManager",
                Context.MODE_PRIVATE);

        if (statusPrefs != null) {
            final String statusKey = "STATUS";

            if (statusPrefs.contains(statusKey)) {
                final String statusName =
                    statusPrefs.getString(statusKey, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }

        return status;
    }

    /**
     * Same prefix as actions and broadcasts, not the shorter prefix used by extras.
     */
    public static String getPrefix() {
        return "com.telteren.fantasyapp.Audioplayer_1611820654_6d378d57df.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        // Replaces the shared playlist that later expand and save requests use; storing null makes
        // the next expansion end in ERROR_EXPANDING and the next save in ERROR_SAVING.
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips writing and reports ERROR_SAVING. The
     * error broadcast then carries the filename only if it is non-null.
     */
    private void save(final Playlist playlist, final String filename) {
        if (playlist != null &&
            filename != null && !"".equals(filename)) {
            // Stored before writing, so isBusy reports true for the whole write.
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a cancel from now on marks this save loader, while
            // onDestroy leaves it alone as long as the status stays SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }

            try {
                // On IOException the status stays SAVING until the line after the if block turns
                // it into ERROR_SAVING.
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        // A save error never carries the playlist id, even when the playlist is known.
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the persisted copy in step, so instance code and the static status
     * queries agree.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(NOTIFICATION_PLAYLIST_SAVED);
        // Every broadcast adds CATEGORY_DEFAULT, and a receiver's IntentFilter matches only if it
        // lists that category.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void putStatus(final String key, final PlaylistStatus status) {
        // Must use the same preferences file name and mode as getStatus; otherwise the static
        // queries would not see what is written here.
        final SharedPreferences statusPrefs =
            getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611820654_6d378d57df.PlaylistManager",
                Context.MODE_PRIVATE);

        if (statusPrefs != null) {
            final SharedPreferences.Editor statusPrefsEditor =
                statusPrefs.edit();

            if (statusPrefsEditor != null) {
                // Stores the enum name, which getStatus turns back into a constant with valueOf,
                // so renaming a PlaylistStatus constant breaks reading a status stored under the
                // old name.
                statusPrefsEditor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before setStatus
                // returns. This runs on the worker thread.
                statusPrefsEditor.commit();
            }
        }
    }

    static boolean isExpanding(final ContextWrapper ctx) {
        // Reads the persisted value, so it works from any context without a running service.
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(final ContextWrapper ctx) {
        final PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * LOADING does not count as busy; only SAVING and EXPANDING do.
     */
    static boolean isBusy(final ContextWrapper ctx) {
        final PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any intent is handled, because every broadcast method relies on it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            // Actions are compared with equals on the constants; an unknown or null action matches
            // none of them, and the intent is ignored.
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Persisted before loading starts, so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                // A null or empty filename is rejected below with ERROR_LOADING and an error
                // broadcast.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the max age is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
                final long maxAgeMillisecs =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);

                if (filename != null && !"".equals(filename)) {
                    // load returns null in every failure case, so the branches below tell success
                    // from failure by the playlist alone.
                    final Playlist playlist = load(filename, maxAgeMillisecs);

                    // A cancel, a cancelled loader or a cancelled expander turns the result into
                    // CANCELLED_LOADING, even if a playlist was read.
                    if (!cancelled &&
                        (loader == null || !loader.isCancelled()) &&
                        (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            final Intent loadedIntent = new Intent();

                            loadedIntent.setAction(NOTIFICATION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Stored before the broadcast, so receivers that call
                            // getCurrentPlaylist already see the new playlist.
                            currentPlaylist = playlist;

                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            // Only the id is sent; receivers fetch the playlist itself through
                            // getCurrentPlaylist.
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(loadedIntent);
                        } else {
                            final Intent notLoadedIntent = new Intent();

                            notLoadedIntent.setAction(NOTIFICATION_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Carries the status left by load, such as STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        // Overwrites any status load left, FRESH included, so the error broadcast
                        // reports CANCELLED_LOADING, and currentPlaylist keeps its previous value.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // The filename may be null here, and broadcastError then leaves that extra
                    // out.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

                return;
            }

            if (ACTION_EXPAND.equals(action)) {
                // Persisted first, so isExpanding, isLoading and isBusy all report true while
                // expanding.
                setStatus(PlaylistStatus.EXPANDING);

                // Snapshot taken once, so a later setCurrentPlaylist does not affect this
                // expansion. A null snapshot ends in ERROR_EXPANDING with no filename or id.
                final Playlist oldPlaylist = currentPlaylist;
                Playlist playlist = null;
                final String oldId;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = "";
                boolean saveAfterExpanding = false;

                if (oldPlaylist != null) {
                    oldId = oldPlaylist.id;
                    // Missing ids default to 0, and getStringArray throws
                    // Resources.NotFoundException for an id that does not resolve.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename also passes this test; save then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding =
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Checked once, before the expander is built; a cancel that arrives during
                    // expansion is seen through expander.isCancelled below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        final Resources resources = getResources();

                        if (resources != null) {
                            // Built from the old playlist's id and name; it replaces the field, so
                            // a cancel from here on reaches this expander.
                            expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);

                            if (expander != null) {
                                // All four arrays are read before expansion starts, so a bad id
                                // throws here before any broadcast is sent, leaving the stored
                                // status at EXPANDING.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions =
                                    resources.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);

                                // Copies metadata so the expanded playlist keeps the old url,
                                // cover, description and tags.
                                expander.url = oldPlaylist.url;
                                expander.cover = oldPlaylist.cover;
                                expander.description = oldPlaylist.description;
                                expander.tags = oldPlaylist.tags;

                                playlist =
                                    expander.
                                        expand(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // A cancel that reached the expander during expand wins over any result it built.
                if (expander == null || !expander.isCancelled()) {
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            final Intent expandedIntent = new Intent();

                            expandedIntent.setAction(NOTIFICATION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Stored after AudioService gets the playlist but before the
                            // broadcast, so receivers read the expanded playlist.
                            currentPlaylist = playlist;

                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(expandedIntent);
                        }

                        // Runs after the EXPANDED broadcast, so listeners see EXPANDED before
                        // SAVED or the save error.
                        if (saveAfterExpanding) {
                            save(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // oldId is the id of the playlist that was being expanded, because no
                        // expanded playlist exists here.
                        broadcastError(null, oldId);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldId);
                }

                return;
            }

            if (ACTION_SAVE.equals(action)) {
                // The status shows SAVING even when save then rejects the input and switches to
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current when this request leaves the queue, so a load
                // or expansion queued before it decides what is saved.
                save(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            }

            // Cancellation is handled in onStartCommand, so nothing remains to do here.
            if (ACTION_CANCEL.equals(action)) {
                return;
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // Runs on the main thread while the worker may still be busy; this flag and the
                // loader state are what the worker checks after its step.
                cancelled = true;

                if (loader != null) {
                    // Marks whichever loader is stored, a save loader included; onDestroy, by
                    // contrast, skips this while the status is SAVING.
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Requests a stop without a start id, so the service can end before intents still
                // queued behind the current one are handled.
                stopSelf();
            }
        }

        // Queues the intent, cancel included; a cancel that reaches onHandleIntent lands in the
        // empty ACTION_CANCEL branch.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader is not cancelled while the status is SAVING, so destroying the service does not
        // cut off a write in progress.
        if (status != PlaylistStatus.SAVING &&
            loader != null &&
            (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        // Expanders are cancelled whatever the status, even during a save that follows an
        // expansion.
        if (expander != null && (expander.isExpanding() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Always carries the current status; the filename and playlist id are added only when
     * non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent errorIntent = new Intent();

        errorIntent.setAction(NOTIFICATION_PLAYLIST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status is read from the field, so every caller sets it before calling.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(errorIntent);
    }

    static Playlist getCurrentPlaylist() {
        // Null until a load, an expansion or setCurrentPlaylist stores one; the worker thread
        // replaces it after each successful load or expansion.
        return currentPlaylist;
    }

}
