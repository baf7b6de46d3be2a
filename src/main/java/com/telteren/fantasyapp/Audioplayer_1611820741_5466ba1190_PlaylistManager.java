package com.telteren.fantasyapp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.telteren.fantasyapp.Playlist.PlaylistExpander;
import com.telteren.fantasyapp.Playlist.PlaylistLoader;
import com.telteren.fantasyapp.Playlist.PlaylistLoader.LoadState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, saves, expands, cancels a playlist.
 *
 */
public class Audioplayer_1611820741_5466ba1190_PlaylistManager extends IntentService {
	
	/**
	 * Status is stored in these preferences rather than only in a field, so the static helpers can
	 * read it from any context without binding to the service.
	 */
	private static final String PREFS_NAME = "com.telteren.fantasyapp.Audioplayer_1611820741_5466ba1190.PlaylistManager";

	private static final String ACTION_LOAD = "com.telteren.fantasyapp.Audioplayer_1611820741_5466ba1190.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.telteren.fantasyapp.Audioplayer_1611820741_5466ba1190.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.telteren.fantasyapp.Audioplayer_1611820741_5466ba1190.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.telteren.fantasyapp.Audioplayer_1611820741_5466ba1190.PlaylistManager.action.CANCEL";

	private static final String ACTION_PLAYLIST_SAVED = "com.telteren.fantasyapp.Audioplayer_1611820741_5466ba1190.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.telteren.fantasyapp.Audioplayer_1611820741_5466ba1190.PlaylistManager.broadcast.ERROR";
	private static final String ACTION_PLAYLIST_LOADED = "com.telteren.fantasyapp.Audioplayer_1611820741_5466ba1190.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_NOT_LOADED = "com.telteren.fantasyapp.Audioplayer_1611820741_5466ba1190.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.telteren.fantasyapp.Audioplayer_1611820741_5466ba1190.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String EXTRA_FILENAME = "com.telteren.fantasyapp.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_ERROR_STATUS = "com.telteren.fantasyapp.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String PREF_STATUS = "STATUS";

	/**
	 * Static, so the playlist outlives this service instance for as long as the process lives; it
	 * is replaced only after a successful load or expand.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * These four fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile PlaylistLoader playlistFile = null;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Creates the service with the name of its worker thread.
	 */
	public Audioplayer_1611820741_5466ba1190_PlaylistManager() {
		super("Audioplayer_1611820741_5466ba1190_PlaylistManager");
	}

	/**
	 * Creates an intent to load a playlist from a file and save
	 * it as the current playlist, to be used as an argument to 
	 * {@link #startService(Intent)}. 
	 * Once the manager successfully loads a playlist, it sends the broadcast 
	 * {@link #getActionPrefix()}broadcast.PLAYLIST_LOADED. If it fails to load the playlist,
	 * it sends {@link #getActionPrefix()}broadcast.PLAYLIST_NOT_LOADED with Extra {@link #EXTRA_ERROR_STATUS}
	 * containing the {@link PlaylistStatus} that triggered the broadcast.
	 * @param ctx
	 * @param filename
	 * The playlist filename, which is used for loading and saving and is also
	 * an extra in the action PLAYLIST_LOADED.
	 * @return An {@link Intent} that can be used to start the service
	 * with {@link android.content.Context#startService(Intent)}.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1611820741_5466ba1190_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// An age of 0 means no limit; the one-day default in onHandleIntent applies only when this
		// extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Loads the playlist stored in file unless it is older than maxAgeMilliSecs.
	 * @param file the playlist filename
	 * @param maxAgeMilliSecs the maximum age, or 0 for no limit
	 * @return the loaded playlist, or null if it could not be loaded
	 */
	private Playlist loadPlaylist(String file, long maxAgeMilliSecs) {
		Playlist playlist = null;
		playlistFile = new PlaylistLoader();
		if (playlistFile != null) {
			try {
				// throws FileNotFoundException if file does not exist
				long now = System.currentTimeMillis();
				playlistFile.load(this, file);
				if (playlistFile.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// On a cancel or a loader error, playlist stays null.
				if (!(playlistFile.isCancelled() || playlistFile.hasError())) {	
					long age = now - playlistFile.age;		
					// A negative age means lastModified lies in the future, which counts as stale
					// when a limit is set. For example, with a limit of 86400000 and a file
					// written 25 hours ago, the age is 90000000 and the result is STALE.
					if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					} else {
						playlist = playlistFile.build(this);
						setStatus(PlaylistStatus.FRESH);
						// set in service so it is still available when it gets rebound
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				// TODO: provide means of accessing the error
				// e.g. show a dialog that displays the stack trace
				// and provides a button for sending it by email
				// and a button for copying it to the clipboard
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the last value written by any instance, so it can still be LOADING or EXPANDING after
	 * the process that wrote it has ended.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences playlistPrefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (playlistPrefs != null) {
			if (playlistPrefs.contains(PREF_STATUS)) {
				String statusStr = playlistPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored text no longer matches a
				// constant name.
				status = PlaylistStatus.valueOf(statusStr);
			}
		}
		return status;
	}

	public static String getActionPrefix() {
		return "com.telteren.fantasyapp.Audioplayer_1611820741_5466ba1190.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves playlist as filename.
	 * If playlist is null or filename is not specified or an empty String, broadcasts an {@link #ACTION_ERROR} intent with
	 * extra {@link #EXTRA_ERROR_STATUS} and {@link #EXTRA_FILENAME} with filename, if specified.
	 * Otherwise, if an exception is caught while saving the playlist, broadcasts an {@link #ACTION_ERROR}
	 * intent with extra {@link #EXTRA_ERROR_STATUS} and {@link #EXTRA_FILENAME} containing filename. 
	 * If no error occurs while saving the playlist, broadcasts an {@link #ACTION_PLAYLIST_SAVED} with extra
	 * {@link #EXTRA_FILENAME} containing filename.
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename falls through to the error path below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// The return keeps a successful save out of the error path.
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached both for invalid arguments and after an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The field is set first because the broadcasts read status.name() from it right after
		// this call.
		saveStatus(PREF_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}

	/** Saves the status in Shared Preferences 
	 * @param tag - the preference key
	 * @param status - the new {@link PlaylistStatus} to write
	 */
	private void saveStatus(String tag, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(tag, status.name());
				// commit writes synchronously, so getStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
	    Intent i = new Intent();
	    i.setAction(ACTION_ERROR);
	    i.addCategory(Intent.CATEGORY_DEFAULT);
	    // The status comes from the field, so setStatus must run before every broadcastError.
	    i.putExtra(EXTRA_ERROR_STATUS, status.name());
	    if (filename != null) {
	        i.putExtra(EXTRA_FILENAME, filename);
	    }
	    if (playlistId != null) {
	        i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	    }
	    broadcastManager.sendBroadcast(i);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return (getStatus(ctx) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
		
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled, because every broadcast goes through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// a running save is not cancelled
		if (status != PlaylistStatus.SAVING && playlistFile != null && 
				(playlistFile.isLoading() || playlistFile.isSaving())) {
			playlistFile.state = LoadState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isExpanding())) {
			expander.cancel(); 
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Stored before the filename is checked, so isLoadingOrExpanding is true for the
				// whole request.
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 is 24 × 60 × 60 × 1000, one day in milliseconds.
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				playlist = loadPlaylist(filename, maxAgeMilliSecs);
				// cancelled while loading
				if (cancelled || (playlistFile != null && playlistFile.isCancelled() ||
						(expander != null && expander.isCancelled()))
				) {
					// Cancellation is checked before the null result, so a cancelled load reports
					// CANCELLED_LOADING and not PLAYLIST_NOT_LOADED.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist == null) {
					Intent i = new Intent();
					i.setAction(ACTION_NOT_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Holds STALE, NOT_FOUND or ERROR_LOADING.
					i.putExtra(EXTRA_ERROR_STATUS, status.name());
					i.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(i);
					return;
				}
				if (playlist != null) {
					Intent i = new Intent();
					i.setAction(ACTION_PLAYLIST_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					i.putExtra(EXTRA_FILENAME, filename);
					i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(i);
				}
				return;
			}

			if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding works on the current playlist, so a load or setCurrentPlaylist must
				// come first; otherwise ERROR_EXPANDING is sent with no filename or id.
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.id;
					// All four ids must be supplied. 0 is not a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A null filename with the flag set still
					// reaches savePlaylist, which reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false :
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					String[] files = null;
					String[] titles = null;
					String[] descriptions = null;
					String[] trackTypes = null;

					// Set by an earlier cancel handled in onStartCommand on this same instance.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						playlist = null;
						return;
					} else {
						if (playlist != null) {
							Resources res = getResources();
							if (res != null) {
								// Kept in a field so that onStartCommand and onDestroy can cancel
								// it while expand runs.
								expander = new PlaylistExpander(playlist.id, playlist.name);
								if (expander != null) {
									files = res.getStringArray(filesResourceId);
									titles = res.getStringArray(titlesResourceId);
									descriptions = res.getStringArray(descriptionsResourceId);
									trackTypes = res.getStringArray(trackTypesResourceId);									
									// Only these fields are carried over; the id and title go
									// through the constructor.
									expander.description = playlist.description;
									expander.info = playlist.info;
									expander.creator = playlist.creator;
									expander.image = playlist.image;
									playlist = expander.expand(files, titles, descriptions, trackTypes).build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						}
					}
					// A cancel during expansion discards the built playlist and leaves
					// currentPlaylist unchanged.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;	
					}
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// set the playlist in the service
						// so it's available if the service
						// is rebound
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(ACTION_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(i);
						}
						// The save runs after PLAYLIST_EXPANDED is sent, and its status overwrites
						// EXPANDED.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				return;
			}
			if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
				return;
			}
			// Cancelling is done in onStartCommand; by the time the intent reaches this queue
			// there is nothing left to do.
			if (ACTION_CANCEL.equals(action)) {
				return;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// check cancel flag immediately after waking up
			if (ACTION_CANCEL.equals(action)) { 
				// The flag is never reset, so any later load or expand handled by this instance
				// reports cancellation.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Queues every intent for onHandleIntent, including cancel.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
