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
 * An {@link android.app.IntentService} subclass for handling playlist
 * management tasks.
 */
public class Audioplayer_1611821614_856876323a_PlaylistManager extends IntentService {
	
	/**
	 *  Used to manage broadcasts sent by the service
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * The name of the SharedPreferences file that holds the status of playlist management
	 * operations.
	 */
	private static final String PLAYLIST_MANAGER_PACKAGE = 
			"com.telteren.fantasyapp.Audioplayer_1611821614_856876323a.PlaylistManager"; //$NON-NLS-1$
	
	/**
	 * The prefix of all extras used by this class
	 */
	private static final String EXTRA_PREFIX = 
			"com.telteren.fantasyapp.PlaylistManager.extra."; //$NON-NLS-1$
	
	/**
	 * Broadcast issued when a playlist has been loaded.  The extras on the Intent contain the
	 * filename of the playlist and playlist ID.
	 */
	private static final String PLAYLIST_LOADED_ACTION = getActionPrefix() + 
															"broadcast.PLAYLIST_LOADED"; //$NON-NLS-1$
	
	/**
	 * The name of the extra on the Intent that points to the user-modifiable playlist filename.
	 */
	private static final String FILENAME_EXTRA = EXTRA_PREFIX + "FILENAME"; //$NON-NLS-1$
	
	/**
	 * The name of the extra on the Intent that contains the playlist ID.
	 */
	private static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "PLAYLIST_ID"; //$NON-NLS-1$
	
	/**
	 * The name of the extra on the Intent that contains the maximum age (in milliseconds) for
	 * which a loaded playlist is considered "fresh".
	 */
	private static final String MAX_AGE_EXTRA = EXTRA_PREFIX + "MAX_AGE_MILLISECS"; //$NON-NLS-1$
	
	/**
	 * Broadcast issued when a playlist has not been loaded.  The extras on the Intent contain the
	 * status of the loading operation and the filename of the playlist.
	 */
	private static final String PLAYLIST_NOT_LOADED_ACTION = getActionPrefix() +
															"broadcast.PLAYLIST_NOT_LOADED"; //$NON-NLS-1$

	/**
	 * The name of the extra on the Intent that contains the status of the loading operation.
	 */
	private static final String STATUS_EXTRA = EXTRA_PREFIX + "STATUS"; //$NON-NLS-1$
	
	/**
	 * Broadcast issued when a playlist has been expanded.  The extras on the Intent contain the
	 * playlist ID.
	 */
	private static final String PLAYLIST_EXPANDED_ACTION = getActionPrefix() + 
														"broadcast.PLAYLIST_EXPANDED"; //$NON-NLS-1$
	
	/**
	 * The key used in SharedPreferences to store the status of playlist management
	 * operations.
	 */
	private static final String STATUS_KEY = "STATUS"; //$NON-NLS-1$

	/**
	 * Broadcast issued when a playlist has been saved.  The extras on the Intent contain the
	 * filename of the playlist.
	 */
	private static final String PLAYLIST_SAVED_ACTION = getActionPrefix() + 
														"broadcast.PLAYLIST_SAVED"; //$NON-NLS-1$
	
	/**
	 * Broadcast issued when an error occurs.  The extras on the Intent contain the status of the
	 * playlist management operation that caused the error (if any), what playlist was involved,
	 * and what file was involved.
	 */
	private static final String PLAYLIST_MANAGEMENT_ERROR_ACTION = getActionPrefix() + 
																"broadcast.ERROR"; //$NON-NLS-1$

	/**
	 * The prefix of all actions and broadcasts used by this class
	 */
	public static String getActionPrefix() {
		// A method rather than a constant, so the static fields declared above it can use it.
		// Every action and broadcast string starts with this prefix, so changing it changes the
		// strings that senders and receivers must match.
		return "com.telteren.fantasyapp.Audioplayer_1611821614_856876323a.PlaylistManager."; //$NON-NLS-1$
	}
	
	/**
	 * The current playlist for the app
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent writes it on the worker thread. broadcastError copies this field, so
	 * setStatus must run before it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Replaced by each load or save and read from the main thread to cancel it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL request and never reset here, so every later load or expand on this
	 * instance reports a cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * The playlist load action
	 */
	private static final String PLAYLIST_LOAD_ACTION = 
									getActionPrefix() + "action.LOAD"; //$NON-NLS-1$
	
	/**
	 * The playlist expand action
	 */
	private static final String PLAYLIST_EXPAND_ACTION = 
									getActionPrefix() + "action.EXPAND"; //$NON-NLS-1$

	/**
	 * The playlist save action
	 */
	private static final String PLAYLIST_SAVE_ACTION =  
									getActionPrefix() +	"action.SAVE"; //$NON-NLS-1$

	/**
	 * The playlist cancel action
	 */
	private static final String PLAYLIST_CANCEL_ACTION = 
									getActionPrefix() + "action.CANCEL"; //$NON-NLS-1$

	/**
	 * A string array resource that contains the actual filenames for the various audio files
	 */
	private static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + "FILES_RES_ID"; //$NON-NLS-1$
	
	/**
	 * A string array resource that contains the titles
	 */
	private static final String TITLES_RES_ID_EXTRA = 
							EXTRA_PREFIX + "TITLES_RES_ID"; //$NON-NLS-1$
	
	/**
	 * A string array resource that contains the descriptions
	 */
	private static final String DESCRIPTIONS_RES_ID_EXTRA = 
							EXTRA_PREFIX + "DESCRIPTIONS_RES_ID"; //$NON-NLS-1$
	
	/**
	 * A string array resource that contains the track types
	 */
	private static final String TRACK_TYPES_RES_ID_EXTRA = 
							EXTRA_PREFIX + "TRACK_TYPES_RES_ID"; //$NON-NLS-1$
	
	/**
	 * Honoured only when the FILENAME extra is not the empty string. A missing filename still
	 * passes that test, and savePlaylist then reports ERROR_SAVING.
	 */
	private static final String SAVE_AFTER_EXPANDING_EXTRA = 
							EXTRA_PREFIX + "SAVE_AFTER_EXPANDING"; //$NON-NLS-1$
	
	public Audioplayer_1611821614_856876323a_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1611821614_856876323a_PlaylistManager"); //$NON-NLS-1$
	}

	/**
	 * Creates an Intent that starts this service to load a playlist.
	 *
	 * @see IntentService
	 *
	 * @param context The current context for launching the service.
	 * @param filename The playlist's filename
	 *
	 * @return The load Intent
	 */
	static Intent createLoadIntent(Context context, final String filename) {
		// The explicit class means only this service receives the Intent.
		Intent intent = new Intent(
				PLAYLIST_LOAD_ACTION, 
				null, 
				context, 		
				Audioplayer_1611821614_856876323a_PlaylistManager.class);
		intent.putExtra(FILENAME_EXTRA, filename);
		
		/*
		 *  A max age of 0 means the loaded playlist is never
		 *  considered "stale."
		 */
		intent.putExtra(MAX_AGE_EXTRA, 0L);
				
		return intent;
	}
	
	/**
	 * Loads the playlist with the filename given by the user
	 * 
	 * @param filename The playlist's filename
	 * @param maxAgeMillis The maximum age (in milliseconds) for which the found playlist is
	 * considered "fresh". If the saved playlist is older than this, the status is set to
	 * <code>STALE</code> and no playlist is returned. A value of 0 or less means no limit.
	 * 
	 * @return The playlist or <code>null</code> if it could not be loaded
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}	
		
		try {
			// Age is measured from when the load started, so a slow read does not make the
			// playlist look older.
			final long startTime = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.hasError()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			if (loader.isCancelled() || 
				loader.hasError()) {
				// A cancel leaves the status unchanged; onHandleIntent then reports it.
				return playlist;
			}
			
			// For example, startTime 90,000,000 and age 1,000,000 give an age of
			// 89,000,000, which is stale against the one-day default of 86,400,000.
			long age = startTime - loader.age;
			// A negative age (a save time later than now) is also stale. A limit of zero or less
			// skips both checks.
			if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
			}
			else {
				playlist = loader.build(this);
				setStatus(PlaylistStatus.FRESH);
				
				// Runs before onHandleIntent replaces currentPlaylist and sends PLAYLIST_LOADED.
				AudioService.onPlaylistLoaded(playlist);
			}
			
		} catch (FileNotFoundException e) {
			// FileNotFoundException extends IOException, so this handler must stay first or
			// NOT_FOUND is never reported.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
	
		return playlist;
	}

	/**
	 * Gets the status of the most recently-run operation.  The required argument
	 * is used only to access the SharedPreferences, which are persistent
	 * across app invocations.
	 * 
	 * @param context A ContextWrapper
	 * 
	 * @return The status or <code>UNKNOWN</code>
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
    	// Mode 0 is MODE_PRIVATE. The status persists across restarts, so it can still hold a
    	// value from an operation that never finished.
    	SharedPreferences settings = context.getSharedPreferences(PLAYLIST_MANAGER_PACKAGE, Context.MODE_PRIVATE);
    	if (settings != null && settings.contains(STATUS_KEY)) {
    		// A stored name that matches no PlaylistStatus constant, for example after a rename,
    		// makes valueOf throw IllegalArgumentException.
    		status = Enum.valueOf(PlaylistStatus.class, 
    								settings.getString(
    										STATUS_KEY, 
    										PlaylistStatus.UNKNOWN.name()));
    	}
    	
    	return status;
	}
	
	/**
	 * Sets the current playlist.
	 */
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	/**
	 * Saves the playlist <code>p</code> with the filename <code>filename</code>.
	 */
	private void savePlaylist(Playlist p, final String filename) {
		// A null or empty filename fails before any loader is created. The error broadcast then
		// omits the filename extra.
		if (p == null || filename == null || "".equals(filename)) { //$NON-NLS-1$
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(p);
		if (loader == null) {
			return;
		}
		
		try {
			loader.save(this, filename);
			// Status is stored before broadcasting, so receivers calling getStatus see SAVED.
			setStatus(PlaylistStatus.SAVED);

			// Tell all that the playlist has been saved by broadcasting the new filename
			broadcastSaved(filename);
		} 
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
	}
	
	/**
	 * Sets the status of the most recent operation and saves it so the current status can be known
	 * outside the PlaylistManager.
	 */
	private void setStatus(PlaylistStatus s) {
		// The field feeds this service's broadcasts. The stored copy is what the static getStatus
		// readers see.
		status = s;
		putStatus(STATUS_KEY, s);		
	}
	
	/**
	 * Broadcast an Intent that the playlist has been saved.
	 */
	private void broadcastSaved(final String filename) {
		Intent intent = 
			new Intent();
		
		intent.setAction(PLAYLIST_SAVED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME_EXTRA, filename);
		// LocalBroadcastManager delivers only within this process.
		broadcastManager.sendBroadcast(intent);
	}
	
	private void putStatus(final String key, PlaylistStatus s) {
    	SharedPreferences settings = getSharedPreferences(PLAYLIST_MANAGER_PACKAGE, Context.MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString(key, s.name());
    			// commit writes synchronously on the worker thread, so the status is on disk
    			// before the following broadcast.
    			editor.commit();
    		}
    	}
	}

	
	/**
	 * General error broadcast
	 * 
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = 
			new Intent();
		
		intent.setAction(PLAYLIST_MANAGEMENT_ERROR_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) {
			intent.putExtra(FILENAME_EXTRA, filename);
		}
		if (playlistId != null) {
			intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}
		
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Gets the current playlist for the app
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gets whether a PlaylistManager is expanding some playlist
	 */
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets whether a PlaylistManager is loading or expanding some playlist
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets whether a PlaylistManager is saving or expanding some playlist
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Needs a Context, so it is created here, before any onHandleIntent call uses it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		/*
		 * Stop any loader or expander that is still working, unless a save is in progress.
		 */
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
			// The loader has no cancel method; setting its state is how it is stopped.
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isExpanding())) {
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
	 * 
	 * @param intent
	 *            The value passed to
	 *            {@link android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// A null Intent carries no action, so it is ignored.
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		
		if (PLAYLIST_LOAD_ACTION.equals(action)) {
			// Stored first so isLoadingOrExpanding reports true for the whole load.
			setStatus(PlaylistStatus.LOADING);
			
			final String filename = intent.getStringExtra(FILENAME_EXTRA);
			// Defaults to one day
			final long maxAge = intent.getLongExtra(
					MAX_AGE_EXTRA, 
					86400000L	);
			// createLoadIntent always puts a max age of 0, so the one-day default applies only to
			// Intents built elsewhere.
			if (filename == null || "".equals(filename)) { //$NON-NLS-1$
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// Load the playlist
			
			Playlist playlist = loadPlaylist(filename, maxAge);
		
			// A cancellation discards even a loaded playlist, and currentPlaylist is left
			// unchanged.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			/* 
			 * Verify the playlist itself.  If it's null, it was not found, was stale or
			 * was otherwise unloadable.
			 */
			if (playlist == null) {
				// Here the status is NOT_FOUND, STALE, ERROR_LOADING, or whatever status was set
				// before a failed or cancelled load.
				Intent loadedIntent = 
					new Intent();
				
				loadedIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				loadedIntent.putExtra(STATUS_EXTRA, status.name());
				loadedIntent.putExtra(FILENAME_EXTRA, filename);
				
				broadcastManager.sendBroadcast(loadedIntent);
				return;
			}
			else {			
				if (playlist != null) {
					Intent loadedIntent = 
						new Intent();
					
					loadedIntent.setAction(PLAYLIST_LOADED_ACTION);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// Replaced before the broadcast, so receivers calling getCurrentPlaylist get
					// the new playlist.
					currentPlaylist = playlist;
					
					loadedIntent.putExtra(FILENAME_EXTRA, filename);
					loadedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
	
					broadcastManager.sendBroadcast(loadedIntent);
				}
				
				// Playlist was successfully loaded.
				return;
			}
		}
		
		else if (PLAYLIST_EXPAND_ACTION.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist playlist = null;
			// A snapshot, so the whole expansion works on one playlist even if setCurrentPlaylist
			// runs meanwhile.
			final Playlist originalPlaylist = currentPlaylist;
			
			boolean shouldSaveAfterExpanding = false;
			String[] files = null;
			String[] titles = null;
			String[] descriptions = null;
			String[] trackTypes = null;
			Resources resources = null;
			String saveFilename = null;
			String originalPlaylistId = null;
			
			if (originalPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			originalPlaylistId = originalPlaylist.id;
			
			// A missing extra yields 0, and Resources.getStringArray(0) throws NotFoundException,
			// so callers must supply all four ids.
			final int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
			final int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
			final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
			final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
			saveFilename = intent.getStringExtra(FILENAME_EXTRA);
			shouldSaveAfterExpanding = ! "".equals(saveFilename) && //$NON-NLS-1$
										intent.getBooleanExtra(
										SAVE_AFTER_EXPANDING_EXTRA, false);

			/*
			 * If the operation was cancelled, report it and do not expand
			 */
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, originalPlaylist.id);
				return;
			}
			else if (originalPlaylist != null) {
				resources = getResources();
				if (resources != null) {
					expander = 
						new Playlist.PlaylistExpander(
								originalPlaylist.id,
								originalPlaylist.name);
					if (expander != null) {
						files = resources.getStringArray(filesResId);
						titles = resources.getStringArray(titlesResId);
						descriptions = resources.getStringArray(descriptionsResId);
						trackTypes = resources.getStringArray(trackTypesResId);
						
						// Copied from the original so the built playlist keeps its metadata.
						expander.author = originalPlaylist.author;
						expander.version = originalPlaylist.version;
						expander.description = originalPlaylist.description;
						expander.artwork = originalPlaylist.artwork;
						
						playlist = expander.expand(
										files, 
										titles, 
										descriptions,
										trackTypes).build();
					}
				}
			}
			
			// A cancel from onStartCommand wins even when build already produced a playlist.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, originalPlaylistId);
				return;
			}
			
			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				
				// AudioService gets the expanded playlist.
				AudioService.onPlaylistExpanded(playlist);
				
				// Playlist was successfully expanded.
				Intent expandedIntent= new Intent();
				expandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);
				expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				currentPlaylist = playlist;
				
				expandedIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);

				broadcastManager.sendBroadcast(expandedIntent);
					
				if (shouldSaveAfterExpanding) {
					// Runs after the EXPANDED broadcast, so the stored status then moves on to
					// SAVING and then SAVED or ERROR_SAVING.
					savePlaylist(playlist, saveFilename);
				}
				return;
			}
			
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, originalPlaylistId);
			return;
		}
		
		else if (PLAYLIST_SAVE_ACTION.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			
			// A null currentPlaylist or a missing filename ends in ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME_EXTRA));
		}
		
		else if (PLAYLIST_CANCEL_ACTION.equals(action)) {
			// Cancellation is handled in onStartCommand
		}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Runs on the main thread as soon as the request arrives, so it reaches work the worker
		// thread is still doing.
		if (intent != null && PLAYLIST_CANCEL_ACTION.equals(intent.getAction())) {
			cancelled = true;
			/*
			 * Cancel any running loader or expander and stop the Service.
			 */
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}		
			
			// Without a start id this stops the service regardless of other start requests, and
			// onDestroy then cancels what remains.
			stopSelf();
		}
		// The cancel Intent is still queued, and onHandleIntent treats it as a no-op.
		return super.onStartCommand(intent,  flags,  startId);
	}

}
