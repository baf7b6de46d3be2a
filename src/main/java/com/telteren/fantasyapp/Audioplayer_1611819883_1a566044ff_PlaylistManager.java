/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Each status change is also written to private
 * shared preferences, so other components can query it through the static is… helpers. A load
 * reads a saved playlist with a PlaylistLoader and checks its age against a maximum. On success it
 * becomes the static current playlist and is handed to AudioService. An expand builds a larger
 * playlist from that current one and four string-array resources through a PlaylistExpander,
 * replaces the current playlist and can then save it. A cancel intent is handled in onStartCommand
 * on the main thread, where it sets volatile flags that the worker checks after its long steps.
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

public class Audioplayer_1611819883_1a566044ff_PlaylistManager
    extends IntentService
{
    
    /**
     * Prefix for every action and broadcast name. The extras use a different, shorter prefix, so
     * senders and receivers must use these constants rather than rebuild the strings.
     */
    public static String getActionPrefix()
    {
        return "com.telteren.fantasyapp.Audioplayer_1611819883_1a566044ff.PlaylistManager.";
    }
    
    /**
     * Default maximum playlist age for a load intent without that extra: 24 × 60 × 60 × 1000 =
     * 86400000 ms.
     */
    private static final long ONE_DAY_MILLISECS = 86400000L;
    /**
     * Preferences file that holds only the STATUS_KEY entry, written by saveStatus and read by
     * loadStatus.
     */
    private static final String PREFERENCES_NAME = "com.telteren.fantasyapp.Audioplayer_1611819883_1a566044ff.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.telteren.fantasyapp.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.telteren.fantasyapp.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Assigned in onCreate. Every broadcast goes through it, so no broadcasting method may run
     * before onCreate.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * These three are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile boolean cancelled;
    /**
     * Mirrors the last value written to preferences. broadcastError and the not-loaded broadcast
     * send its name as EXTRA_STATUS, so it must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives one service instance. A later expand or save intent works on whatever
     * the last load or expand stored here.
     */
    private static Playlist currentPlaylist;
    
    /**
     * IntentService needs a no-argument constructor. The name passed to super names its worker
     * thread.
     */
    public Audioplayer_1611819883_1a566044ff_PlaylistManager() {
        super("Audioplayer_1611819883_1a566044ff_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone, so destroying the service does not
        // mark a running save cancelled. In any other status, an active load or save is marked
        // CANCELLED.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.playlistLoader != null && (this.playlistLoader.isLoading() || this.playlistLoader.isSaving())) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        // A pending or running expander is cancelled so its expand loop can stop once the service
        // is gone.
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isExpanding())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers queued intents here one after another on a single worker thread,
        // so load, expand and save never run concurrently.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so isLoadingOrExpanding
                // turns true as soon as the work starts.
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the one-day default applies. createLoadIntent sends 0, which
                // accepts a playlist of any age.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);
                // A null or empty filename fails without creating a loader. The error broadcast
                // then carries ERROR_LOADING and leaves out the filename when it is null.
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
                else {
                    Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a playlist built just before a
                    // cancel is not made current. Three signals count: the service flag, the
                    // loader, and the expander field, which may still hold one from an earlier
                    // expand in this instance.
                    if (this.cancelled || (this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast goes out, so
                            // receivers that call getCurrentPlaylist see the new one.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            this.broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // A null playlist with no cancel means NOT_FOUND, STALE or ERROR_LOADING;
                        // EXTRA_STATUS carries which one.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // An expand needs a current playlist left by an earlier load or expand. Without
                // one it ends with ERROR_EXPANDING and a broadcast that has neither filename nor
                // id.
                this.setStatus(PlaylistStatus.EXPANDING);
                Playlist oldPlaylist = getCurrentPlaylist();
                if (oldPlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
                else {
                    // The id is kept in a local so the broadcasts after the expander work can
                    // still name the playlist that was expanded.
                    String oldPlaylistId = oldPlaylist.id;
                    Playlist expandedPlaylist = null;
                    boolean saveAfterExpanding = false;
                    // A missing resource id defaults to 0, and getStringArray throws
                    // Resources.NotFoundException for id 0, so all four extras must be supplied.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is only considered when the filename is not empty. A null filename
                    // passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel that arrives before any work returns at once, reports the old
                    // playlist id and leaves the current playlist unchanged.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, oldPlaylist.id);
                        return;
                    }
                    else if (oldPlaylist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // The new expander replaces the field, so a later cancel or onDestroy
                            // reaches this one. The old playlist's id, name and metadata carry
                            // over to the result.
                            this.playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
                            if (this.playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.playlistExpander.description = oldPlaylist.description;
                                this.playlistExpander.artist = oldPlaylist.artist;
                                this.playlistExpander.album = oldPlaylist.album;
                                this.playlistExpander.artwork = oldPlaylist.artwork;
                                expandedPlaylist = this.playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that arrives during expand or build is detected here, through
                    // the expander.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, oldPlaylistId);
                    }
                    else {
                        if (expandedPlaylist != null) {
                            // EXPANDED is recorded before AudioService is told and before the
                            // broadcast, so either one sees the final status.
                            this.setStatus(PlaylistStatus.EXPANDED);
                            // AudioService gets the expanded playlist.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(expandedPlaylist);
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                this.broadcastManager.sendBroadcast(expandedIntent);
                            }
                            // The save runs inside the same intent. The status moves EXPANDED →
                            // SAVING → SAVED or ERROR_SAVING, and a saved or error broadcast
                            // follows the expanded one.
                            if (saveAfterExpanding) {
                                this.savePlaylist(expandedPlaylist, filename);
                            }
                        }
                        else {
                            // A null result without a cancel is reported as ERROR_EXPANDING, with
                            // the old id.
                            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                            this.broadcastError(null, oldPlaylistId);
                        }
                    }
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // Saves the static current playlist. A missing playlist or filename makes
                // savePlaylist report ERROR_SAVING.
                this.savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    /**
     * Runs on the main thread as each intent arrives, before it is queued. A cancel therefore
     * takes effect while an earlier request is still running on the worker. Super is still called,
     * so the cancel intent also reaches onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.playlistLoader != null) {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }
                // The flags are set before stopSelf, so the worker sees the cancel whether or not
                // the service is torn down first.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Every status change goes both to the field and to preferences, so in-process broadcasts and
     * the static is… helpers agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.saveStatus(STATUS_KEY, status);
    }
    
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the next step runs.
                editor.commit();
            }
        }
    }
    
    /**
     * Any ContextWrapper can read the status without talking to the service. If it was never
     * written the result is UNKNOWN. valueOf throws IllegalArgumentException if the stored string
     * is not a PlaylistStatus name.
     */
    static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * Returns a playlist only when the loader finished without error or cancel and the age fits.
     * Every other outcome sets a status that onHandleIntent reports, except a cancel without
     * error, which leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
			try {
            // The time is taken before the load, so the time spent loading does not count toward
            // the playlist's age.
            long now = System.currentTimeMillis();
            // A missing file throws FileNotFoundException, mapped to NOT_FOUND. Any other read
            // failure throws IOException, mapped to ERROR_LOADING.
            this.playlistLoader.load(this, filename);
            if (this.playlistLoader.hasError()) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
            // A cancelled or failed header read returns null.
            if (!this.playlistLoader.isCancelled() && !this.playlistLoader.hasError()) {
                // Example: now 100000000 and age 10000000 give an age of 90000000, over the
                // 86400000 default, so STALE. An age later than now gives a negative age,
                // which is stale unless the maximum age is 0 or less.
                long ageMillis = now - this.playlistLoader.age;
                // a non-positive maximum age accepts any saved playlist
                if (maxAgeMillis <= 0L || (ageMillis >= 0L && ageMillis <= maxAgeMillis)) {
                    playlist = this.playlistLoader.build(this);
                    // Set only after build returns; if it throws, the status becomes
                    // ERROR_LOADING instead.
                    this.setStatus(PlaylistStatus.FRESH);
                    // AudioService gets the playlist here, before onHandleIntent checks for a
                    // cancel and sends its broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                }
                else {
                    this.setStatus(PlaylistStatus.STALE);
                }
            }
        }
        catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first. In
            // the other order this clause would be unreachable and would not compile.
            this.setStatus(PlaylistStatus.NOT_FOUND);
        }
		catch (IOException e) {
                            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
		}
		}
        return playlist;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
        // Validation runs before any loader is created. A null or empty filename, or no playlist,
        // gives ERROR_SAVING and an error broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
        else {
            this.setStatus(PlaylistStatus.SAVING);
            // The new loader wraps the playlist and replaces the field, so a cancel or onDestroy
            // during the save acts on this saver.
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader != null) {
        		try {
                this.playlistLoader.save(this, filename);
                // SAVED and its broadcast follow only when save returns without throwing.
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(filename);
			}
			catch (IOException e) {
                            e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_SAVING);
                this.broadcastError(filename, null);
			}
            }
        }
    }
    
    /**
     * Sends a maximum age of 0, so the load accepts a saved playlist however old it is. The caller
     * still has to start the service with this intent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1611819883_1a566044ff_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    /**
     * One broadcast serves every failure, and receivers tell them apart by EXTRA_STATUS. The
     * filename and playlist id are only added when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    /**
     * These read the persisted status, not the field. They keep reporting the last written value
     * after the service has stopped, and nothing here resets it.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Both successful loads and expands replace the playlist here. Later save and expand intents
     * read it.
     */
    static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
        Audioplayer_1611819883_1a566044ff_PlaylistManager.currentPlaylist = newCurrentPlaylist;
    }
}
