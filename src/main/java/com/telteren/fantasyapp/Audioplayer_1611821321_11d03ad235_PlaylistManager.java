/*
 * An IntentService that loads, expands and saves playlists, reporting each outcome as a local
 * broadcast whose action name starts with getPrefix(). Cancel requests are acted on at once in
 * onStartCommand on the main thread. All other requests run one at a time in onHandleIntent on the
 * worker thread and check the volatile cancel flags once their work returns. Each step goes
 * through setStatus, which writes the status to SharedPreferences so the static isXxx methods can
 * read it without the instance. Expand and save both work on the static current playlist, so a
 * successful load or a setCurrentPlaylist call must come first.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 * Loads, expands and saves playlists and reports the results as local broadcasts.
 */
public class Audioplayer_1611821321_11d03ad235_PlaylistManager extends IntentService {
	/**
	 * Shared by every service instance and caller; replaced only after a successful load or
	 * expansion, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Used both as the preferences file name and as the prefix of every action and broadcast name,
	 * so changing it renames all of them and loses the stored status.
	 */
	private final static String PREFS_NAME = "com.telteren.fantasyapp.Audioplayer_1611821321_11d03ad235.PlaylistManager";
	/**
	 * Key in the PREFS_NAME preferences file that holds the status name.
	 */
	private static final String PREFS_KEY_STATUS = "STATUS";
    /**
     * For example, ACTION_LOAD equals getPrefix() + "action.LOAD", because getPrefix appends the
     * dot.
     */
    public final static String ACTION_LOAD = PREFS_NAME + ".action.LOAD";
    public final static String ACTION_EXPAND = PREFS_NAME + ".action.EXPAND";
    public final static String ACTION_SAVE = PREFS_NAME + ".action.SAVE";
    public final static String ACTION_CANCEL = PREFS_NAME + ".action.CANCEL";
    public final static String BROADCAST_PLAYLIST_LOADED = PREFS_NAME + ".broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = PREFS_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_EXPANDED = PREFS_NAME + ".broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_SAVED = PREFS_NAME + ".broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_ERROR = PREFS_NAME + ".broadcast.ERROR";
    /**
     * Unlike actions, extra keys use a fixed prefix that does not include PREFS_NAME.
     */
    public final static String EXTRA_STATUS = "com.telteren.fantasyapp.PlaylistManager.extra.STATUS";
    public final static String EXTRA_FILENAME = "com.telteren.fantasyapp.PlaylistManager.extra.FILENAME";
    /**
     * Private; in this class only loadIntent sets it, always to 0.
     */
    private final static String EXTRA_MAX_AGE_MILLISECS = "com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_FILES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read only in the expand path, where it defaults to false.
     */
    private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public final static String EXTRA_PLAYLIST_ID = "com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Mirrored into preferences by setStatus so static callers can read it through getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set in onCreate, which runs before any onHandleIntent call, so the broadcast helpers can use
     * it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Written from onStartCommand on the main thread and read on the worker thread, hence
     * volatile. Nothing resets it, so once set it stays set for this instance.
     */
    private volatile boolean cancelled;

    /**
     * Replaced on every load and save; onStartCommand and onDestroy cancel whichever instance is
     * current.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Created for each expand request and kept afterwards. The load path checks its isCancelled
     * too, so an expansion that was cancelled earlier also makes a later load on this instance
     * report CANCELLED_LOADING.
     */
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Creates the service with a named worker thread.
     */
    public Audioplayer_1611821321_11d03ad235_PlaylistManager() {
        super(Audioplayer_1611821321_11d03ad235_PlaylistManager.class.getSimpleName());
    }
    
    /**
     * A max age of 0 turns off the staleness check in loadPlaylist; without this extra the default
     * is one day.
     */
    static Intent loadIntent(final Context context, String filename) {
    	// Explicit intent with no data URI; when started, it runs the ACTION_LOAD branch of
    	// onHandleIntent.
    	Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1611821321_11d03ad235_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	// Broadcasts sent through this manager reach only receivers in the same process.
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Cancel is handled here because onHandleIntent runs requests one at a time, so a cancel
    	// request would otherwise wait until the running load or expansion finished.
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
    		cancelled = true;
        	if (loader!=null) {
        		// The loader is marked cancelled by setting its state directly; nothing here
        		// interrupts its work.
        		loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        	}
        	if (expander!=null) {
        		expander.cancel();
        	}
        	// Stops the service even while requests are queued; onDestroy then runs its own cancel
        	// checks.
        	stopSelf();
    	}
    	// The cancel intent is still queued; onHandleIntent ignores it.
    	return super.onStartCommand(intent, flags, startId);
    }
    
    /** @return If a playlist is currently being expanded */
    static boolean isExpanding(ContextWrapper context) {
    	return (getStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    /** @return If a playlist is currently being loaded or expanded */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	// SAVING gives false here.
    	PlaylistStatus s = getStatus(context);
    	return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }
    
    /** @return If a playlist is currently being saved or expanded */
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus s = getStatus(context);
    	return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }
    
    /**
     * A plain static read. The worker thread writes this field, and nothing here synchronizes it.
     */
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    /**
     * The field is set first, then the preferences, so broadcasts read the new value from the
     * field.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	putStatus(PREFS_KEY_STATUS, status);
    }
    
    private void putStatus(String key, PlaylistStatus value){
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if(editor != null) {
        		// The name() string is stored, which getStatus turns back into a constant with
        		// valueOf.
        		editor.putString(key, value.name());
        		// commit() writes before returning, so a getStatus call made afterwards sees the
        		// new value.
        		editor.commit();
        	}
        }
    }
    
    /**
     * Returns UNKNOWN when nothing is stored. Stored values come from name(), so renaming a
     * PlaylistStatus constant makes valueOf throw for a value saved under the old name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
    	// Reads only the persisted value, so a caller that is not the running service sees
    	// whatever status was written last.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // 0 is the value of MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null) {
	        if (prefs.contains(PREFS_KEY_STATUS)){
	        	status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
	        }
        }
        return status;
    }
    
    /**
     * The prefix shared by every action and broadcast name.
     */
    public static String getPrefix() {
    	// For example, a receiver can tell this manager's broadcasts apart by checking that the
    	// action starts with this string.
    	return PREFS_NAME + ".";
    }
    
    @Override
    public void onDestroy() {
    	// A save in progress is left to finish; only loads and expansions are cancelled on
    	// destroy.
    	if (status != PlaylistStatus.SAVING) {
	    	// The loader is cancelled only while it reports loading or saving.
	    	if (loader!=null && (loader.isLoading() || loader.isSaving())) {
	    		loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
	    	}
    	}
    	// Expansion is cancelled whatever the status, unlike the loader check above.
    	if (expander!=null && (expander.isPending() || expander.isExpanding())) {
    		expander.cancel();
    	}
    	super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link android.content.Context#startService(android.content.Intent)}.
     *               This may be null if the service is being restarted after
     *               its process has gone away; see
     *               {@link android.app.Service#onStartCommand}
     *               for details.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, as on a restart after the process died, is ignored and leaves the stored
        // status unchanged.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	//Retrieve the parameters from the Intent.
            	setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	//Defaults to one day.
            	long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // Null and empty names are both rejected before any file access.
                if (filename==null || "".equals(filename)) {
                	//No filename specified.
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                } else {
                	// Returns null on cancel, failure or staleness, and leaves the reason in
                	// status.
                	Playlist playlist = loadPlaylist(filename, maxAge);
                	// Checked after loading returns, so a cancel from any source discards the
                	// result, even one that completed.
                	if (cancelled || (loader!=null && loader.isCancelled()) || (expander!=null && expander.isCancelled())) {
                		// In this case filename is known to be non-empty, so it is included in the
                		// error broadcast.
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(filename, null);
                	} else if (playlist != null) {
                		//Send broadcast to non-playing parts of the app that a playlist was loaded.
                		Intent broadcastIntent = new Intent();
                		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                		// Set before the broadcast so receivers calling getCurrentPlaylist() see
                		// the new playlist.
                		currentPlaylist = playlist;
                		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                		// Receivers get the filename and the new playlist's id.
                		broadcastManager.sendBroadcast(broadcastIntent);
                	} else {
                		//Send broadcast to non-playing parts of the app that a playlist was not loaded.
                		Intent broadcastIntent = new Intent();
                		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                		// The status left by loadPlaylist, such as STALE, NOT_FOUND or
                		// ERROR_LOADING, tells receivers why nothing loaded.
                		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                		broadcastManager.sendBroadcast(broadcastIntent);
                	}
                }
            	return;
            } else if (ACTION_EXPAND.equals(action)) {
            	// Set before the source check, so isExpanding is true while the request runs.
            	setStatus(PlaylistStatus.EXPANDING);
            	// Expansion works on the current playlist, so a load must have succeeded first.
            	Playlist source = Audioplayer_1611821321_11d03ad235_PlaylistManager.getCurrentPlaylist();
            	if (source==null) {
            		//No playlist to expand.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		// Both arguments are null, so the error broadcast carries only the status.
            		broadcastError(null, null);
            		return;
            	}
            	//Retrieve the parameters from the Intent.
            	String sourceId = source.id;
            	// All four array IDs are required; the default 0 names no resource, and
            	// getStringArray throws Resources.NotFoundException for it.
            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// An empty filename turns saving off; a null one still honours the extra, and
            	// savePlaylist then reports ERROR_SAVING.
            	boolean saveAfterExpanding = (filename!=null && filename.equals("") ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
            	
            	Playlist expanded = null;
            	// Nothing resets cancelled, so once a cancel has arrived every later expand on
            	// this instance ends here.
            	if (cancelled) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, source.id);
                	return;
            	} else {
	            	if (source!=null) {
	            		// If getResources returns null, no expander is made, expanded stays null
	            		// and the result is ERROR_EXPANDING.
	            		Resources res = getResources();
	            		if (res!=null) {
	            			// Kept in a field so onStartCommand and onDestroy can cancel it from
	            			// other threads.
	            			expander = new Playlist.PlaylistExpander(source.id, source.name);
			            	if (expander!=null) {
					            String[] files = res.getStringArray(filesResId);
			            		String[] titles = res.getStringArray(titlesResId);
			            		String[] descs = res.getStringArray(descsResId);
			            		String[] types = res.getStringArray(typesResId);
			            		// Reads the volatile field once and works on that instance from
			            		// here on.
				            		expander.description = source.description;
			            		// The source's metadata is copied onto the expander so the built
			            		// playlist keeps it.
			            		expander.category = source.category;
			            		expander.author = source.author;
			            		expander.artwork = source.artwork;
					            // Runs on the worker thread, so a cancel from onStartCommand can
					            // arrive while expand is running.
					            expanded = expander.expand(files, titles, descs, types).build();
			            	}
		            	}
	            	}
            	}
            	// Cancellation is checked after expand returns, so a finished expansion is still
            	// discarded.
            	if (expander!=null && (expander.isCancelled())) {
            		//If the operation was cancelled, discard the results.
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	// sourceId was read before the expansion, so the error names the playlist that
                	// was being expanded.
                	broadcastError(null, sourceId);
                } else {
	                if (expanded != null) {
	                	// EXPANDED is stored before AudioService is told and before the broadcast.
	                	setStatus(PlaylistStatus.EXPANDED);
	                	// AudioService gets the expanded playlist.
	                	AudioService.onPlaylistExpanded(expanded);
	                	if (expanded != null) {
	                		//Send broadcast to non-playing parts of the app that a playlist was expanded.
	                    	Intent broadcastIntent = new Intent();
	                    	broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    	// Replaced before the broadcast, as in the load path.
	                    	currentPlaylist = expanded;
	                    	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
	                    	broadcastManager.sendBroadcast(broadcastIntent);
	                	}
	                    // Saving follows the broadcast, so receivers get EXPANDED before SAVED or
	                    // the error.
	                    if (saveAfterExpanding) {
	                    	// filename is either null here, giving ERROR_SAVING, or non-empty; an
	                    	// empty one has already turned saving off.
	                    	savePlaylist(expanded, filename);
	                    }
	                } else {
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, sourceId);
	                }
                }
                return;
            } else if (ACTION_SAVE.equals(action)) {
            	//Retrieve the parameters from the Intent.
            	setStatus(PlaylistStatus.SAVING);
            	// A null or empty filename is rejected inside savePlaylist.
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	Playlist playlist = Audioplayer_1611821321_11d03ad235_PlaylistManager.getCurrentPlaylist();

            	// Saves whichever playlist is current when this request is handled, not when it
            	// was sent.
            	savePlaylist(playlist, filename);
            	return;
            } else if (ACTION_CANCEL.equals(action)) {
            	//Cancelling is handled in onStartCommand.
            	return;
            }
        }
    }
    
    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING. Replacing loader makes a
     * later cancel target this save.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Both errors, a missing playlist and a missing name, give the same ERROR_SAVING
        // broadcast.
        if (playlist==null || filename==null || "".equals(filename)) {
        	//No playlist or filename specified.
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
        } else {
        	// Set again because the expand path calls this while the status is EXPANDED.
        	setStatus(PlaylistStatus.SAVING);
        	// This replaces any loader left from a load, so onDestroy's checks now apply to this
        	// save.
        	loader = new Playlist.PlaylistLoader(playlist);
        	if (loader==null) {
            	return;
        	}
        	try {
				// On success it returns right after the SAVED broadcast; an IOException falls
				// through to the error path below.
				loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return; //Saved successfully.
			} catch (IOException e) {
				// The exception is only printed; receivers see ERROR_SAVING with the filename.
				e.printStackTrace();
			}
        	//Unable to save.
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
        }
    }
    
    private Playlist loadPlaylist(String filename, long maxAge) {
        // A fresh loader for each load; cancels from other threads reach it through the field.
        loader = new Playlist.PlaylistLoader();
    	if (loader!=null) {
	    	try {
	    		//Used to figure out if the loaded playlist is "fresh" or not.
				long currentTime = System.currentTimeMillis();
				// currentTime was read before the load, so time spent loading does not count
				// toward the file's age.
				loader.load(this, filename);
				if (loader.hasError()) {
					// ERROR_LOADING is stored here, and the null return makes onHandleIntent send
					// NOT_LOADED with that status.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (loader.isCancelled() || loader.hasError()) {
					// onHandleIntent checks the cancel flags itself.
					return null; //Operation was cancelled or failed.
				}
				// Example: maxAge 86400000 (one day) and a file saved 25 hours ago give an age of
				// 90000000, so STALE.
				long age = currentTime - loader.age;
				// A maxAge of 0 or less skips the check. A timestamp in the future gives a
				// negative age, which also counts as stale.
				if (maxAge > 0L && (age < 0L || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				// build runs only for a fresh, error-free load; FRESH is stored after it returns.
				Playlist playlist = loader.build(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told before onHandleIntent sets currentPlaylist and broadcasts.
				AudioService.onPlaylistLoaded(playlist);
				return playlist;
			} catch (FileNotFoundException e) {
				// This catch must stay before the IOException one, because FileNotFoundException
				// is a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	}
    	
    	// Reached only after one of the catches, each of which has already stored a status.
    	return null;
    }
     
    private void broadcastSaved(String filename) {
    	//Send broadcast to non-playing parts of the app that a playlist was saved.
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    	// Only the filename is added; unlike the load broadcast, there is no playlist id.
    	broadcastManager.sendBroadcast(broadcastIntent);
    }
    
    /**
     * The status extra is always present; filename and playlist ID are added only when non-null,
     * so receivers must allow them to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
    	//Send broadcast to non-playing parts of the app that an error occured.
    	Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction(BROADCAST_ERROR);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	// Uses the status already stored by the caller, so setStatus must come before every
    	// broadcastError call.
    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    	if (filename!=null)   broadcastIntent.putExtra(EXTRA_FILENAME,   filename);
    	if (playlistId!=null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	broadcastManager.sendBroadcast(broadcastIntent);
    }
}
