/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time. A load reads a file
 * through a PlaylistLoader and checks its age. An expand merges string-array resources into the
 * shared playlist through a PlaylistExpander, and can then save the result. A save writes the
 * shared playlist to a file. The loaded or expanded playlist is kept in a static field, and
 * AudioService is told of each load and expansion. Each status change goes both to a volatile
 * field and to a private preferences file, so getStatus can read the last status from any
 * component.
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
 * PlaylistManager is an IntentService that loads, expands or saves a playlist in the background.
 * 
 * After each operation it broadcasts a local message that reports success or failure. The current
 * status is also kept in shared preferences so that it can be queried from other components.
 */
public class PlaylistManager extends IntentService {

	/**
	 * The action names, the broadcast names and the preferences file name are all built from this
	 * string. The extra keys use a shorter prefix of their own.
	 */
	private static final String PACKAGE_NAME = 
			"com.telteren.fantasyapp.Audioplayer_1611820240_637947902a.PlaylistManager";
	
	private static final String ACTION_LOAD = PACKAGE_NAME + ".action.LOAD";

	private static final String ACTION_SAVE = PACKAGE_NAME + ".action.SAVE";
	
	private static final String ACTION_EXPAND = PACKAGE_NAME + ".action.EXPAND";
	
	private static final String ACTION_CANCEL = PACKAGE_NAME + ".action.CANCEL";
	
	private static final String EXTRA_FILENAME = "com.telteren.fantasyapp.PlaylistManager.extra.FILENAME";
	
	private static final String EXTRA_FILES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * The value is in milliseconds. createLoadIntent puts 0, which turns the age check off. An
	 * intent without this extra gets one day, which is 86,400,000 ms.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_PLAYLIST_ID = "com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Holds status.name(), the name of the PlaylistStatus constant current when the broadcast is
	 * built.
	 */
	private static final String EXTRA_STATUS = "com.telteren.fantasyapp.PlaylistManager.extra.STATUS";

	// event hooks
	
	public static final String EVENT_PLAYLIST_LOADED = PACKAGE_NAME + 
			".broadcast.PLAYLIST_LOADED";
	
	public static final String EVENT_PLAYLIST_EXPANDED = PACKAGE_NAME + 
			".broadcast.PLAYLIST_EXPANDED";
	
	public static final String EVENT_PLAYLIST_SAVED = PACKAGE_NAME + 
			".broadcast.PLAYLIST_SAVED";
	
	private static final String EVENT_ERROR = PACKAGE_NAME + ".broadcast.ERROR";
	
	/**
	 * Sent when a load ends without a playlist and was not cancelled, for example for a stale or
	 * missing file.
	 */
	private static final String EVENT_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String PLAYLISTMANAGER_PREFERENCES_FILE =
			PlaylistManager.PACKAGE_NAME; 
	
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * This field is static, so the playlist outlives the service instance. An expand reads it as
	 * its input, and a plain save writes it.
	 */
	private static Playlist playlist;

	private LocalBroadcastManager broadcaster;
	
	/**
	 * The expander and loader are volatile because the main thread reads them in onStartCommand
	 * and onDestroy while the worker thread replaces them.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	private volatile Playlist.PlaylistLoader loader;
	
	/**
	 * Set only by a cancel intent and never cleared, so it stays true for the rest of this
	 * instance.
	 */
	private volatile boolean cancelled;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Prefix shared by the actions, broadcasts and preferences file of this service.
	 */
	public static String getPrefix() {
		return PlaylistManager.PACKAGE_NAME + ".";
	}

	/**
	 * Reads the stored status name back into the enum. If the preferences file or the key is
	 * absent, the result is UNKNOWN. The stored names come only from putStatus, so valueOf gets a
	 * constant's own name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences preferences = 
				contextWrapper.getSharedPreferences(
						PlaylistManager.PLAYLISTMANAGER_PREFERENCES_FILE,
						Context.MODE_PRIVATE);
		
		if (preferences != null) {
			if (preferences.contains(PlaylistManager.PREF_STATUS)) {
				status = PlaylistStatus.valueOf(
						preferences.getString(PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	static Playlist getPlaylist() {
		return playlist;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) { 
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); 
	}
	
	/**
	 * The playlist set here becomes the input of the next expand or save.
	 */
	static void setPlaylist(Playlist value) {
		PlaylistManager.playlist = value;
	}
	
	/**
	 * A max age of 0 makes loadPlaylist accept a file of any age.
	 */
	static Intent createLoadIntent(Context context, String filePath) {
		Intent intent = new Intent(PlaylistManager.ACTION_LOAD, null, context, 
			PlaylistManager.class);
		intent.putExtra(PlaylistManager.EXTRA_FILENAME, filePath);
		intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	public PlaylistManager() {
		// The string names the worker thread of the IntentService.
		super("Audioplayer_1611820240_637947902a_PlaylistManager");
	}
	
	@Override
	public void onCreate() { 
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() { 
		// While the status is SAVING, the loader is not marked cancelled, so a save in progress is
		// left to finish. A running or pending expander is cancelled in either case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}

		if (expander != null && 
			(expander.isExpanding() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		if (intent != null) {
			final String action = intent.getAction();
			// A cancel is handled here, on the main thread. onHandleIntent runs queued intents one
			// by one, so it would only see the cancel after the running job had ended.
			if (ACTION_CANCEL.equals(action)) { 
				cancelled = true;
				if (loader != null) { 
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) { 
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handles the load, expand and save actions and broadcasts the outcome.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
					24L * 60L * 60L * 1000L);
				// A missing or empty filename never reaches the loader. It gives ERROR_LOADING and
				// an error broadcast.
				if (filename != null && !"".equals(filename)) { 
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before the result. A playlist built before the
					// cancel is dropped, and the static playlist keeps its old value.
					if (cancelled || 
						(loader != null && loader.isCancelled()) || 
						(this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(EVENT_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced only on a successful load.
								PlaylistManager.playlist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}
							
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(EVENT_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// This is the status loadPlaylist left, such as STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The input is the shared playlist, so a load or setPlaylist must come first.
				// Otherwise the expand fails with ERROR_EXPANDING and no playlist id.
				final Playlist inputPlaylist = PlaylistManager.playlist;
				if (inputPlaylist != null) {
					final String playlistId = inputPlaylist.id;

					boolean saveAfterExpanding = false;
					Playlist expandedPlaylist = null;
					Resources resources = null;

					int filesResId = intent.getIntExtra(PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(PlaylistManager.EXTRA_FILENAME);
					// Saving after the expand needs both a non-empty filename and the extra set to
					// true.
					saveAfterExpanding = (!"".equals(filename)) &&
							intent.getBooleanExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					

					// The flag is checked only before expansion starts. A cancel that comes during
					// expand() is caught by the isCancelled check below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.id);
						return;
					} else {
						if (inputPlaylist != null) {
							resources = this.getResources();
							if (resources != null) {	
								// The expander is seeded with the current playlist's lists and
								// then merged with the four resource arrays. build() returns the
								// combined playlist.
								expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
								if (expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									expander.files = inputPlaylist.files;
									expander.titles = inputPlaylist.titles;
									expander.descriptions = inputPlaylist.descriptions;
									expander.trackTypes = inputPlaylist.trackTypes;
									expandedPlaylist = expander.expand(
											files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// The cancel check comes before the result check, so an expansion cancelled
					// part way is reported as CANCELLED_EXPANDING even if it built a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told before the shared field is replaced and before the
						// broadcast is sent.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(EVENT_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							PlaylistManager.playlist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						// The save moves the status through SAVING to SAVED or ERROR_SAVING. The
						// final stored status after an expand with save is therefore the save
						// result, not EXPANDED.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(PlaylistManager.playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns a playlist only when the load succeeds and the file is fresh enough. In every other
	 * case it returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) { 
		Playlist playlist = null;
		long age = 0;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Before the load, age holds the current time. On success, loader.age is
				// subtracted from it.
				age = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (loader.isCancelled() || loader.hasError()) {
					// the status is set above, or the cancel is reported by onHandleIntent
				} else {
					age = age - loader.age;
					// Example with a one-day limit: a start time of 90,000,000 and a loader.age of
					// 10,000,000 give 80,000,000, which is within 86,400,000, so the result is
					// FRESH. A negative difference counts as STALE unless maxAgeMillisecs is 0 or
					// below.
					if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
						playlist = loader.build(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) { 
		// A null playlist or a null or empty filename skips the write. It falls through to
		// ERROR_SAVING and an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) { 	
			this.setStatus(PlaylistStatus.SAVING);
			// The loader is replaced by one that wraps the playlist, so onDestroy sees it as
			// saving.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) { 
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// This return skips the error path below, which runs only for bad input or an
				// IOException.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(EVENT_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set the status first, so the broadcast carries the outcome that was just
		// recorded.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(EVENT_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The field serves broadcasts in this instance, and the preference serves the static getters
	 * in other components.
	 */
	private void setStatus(PlaylistStatus status) { 
		this.status = status;
		putStatus(PREF_STATUS, status);
	}
	
	private void putStatus(String key, PlaylistStatus status) { 
		SharedPreferences preferences = 
			this.getSharedPreferences(
				PlaylistManager.PLAYLISTMANAGER_PREFERENCES_FILE,
				Context.MODE_PRIVATE);
				
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putString(key, status.name()); 
					// commit writes synchronously, so the new status is stored before the
					// following broadcast is sent.
					editor.commit();
				}
			}
	}
}
