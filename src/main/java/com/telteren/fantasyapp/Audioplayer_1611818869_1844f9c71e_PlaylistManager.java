/*
 * Runs playlist work (load from file, expand from resource arrays, save to file) on the
 * IntentService worker thread, one queued intent at a time. Results reach other components in two
 * ways: the static currentPlaylist, which getCurrentPlaylist reads, and local broadcasts that
 * carry the file name, playlist id or status. Each step also records a PlaylistStatus in private
 * SharedPreferences, so readStatus, isLoading, isSaving and isExpanding can report progress from
 * any context. ACTION_CANCEL is picked up in onStartCommand on the main thread and sets volatile
 * state that the worker checks. An expand needs currentPlaylist set first, by a load or by
 * setCurrentPlaylist.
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

/** Manages playlists asynchronously:
 *  <ul>
 *  <li>It loads playlists from files, expands them from resource arrays and saves them,
 *    in a background service so that the UI thread is not held up.</li>
 *  </ul>
 */
public class Audioplayer_1611818869_1844f9c71e_PlaylistManager extends IntentService {
	// No bound-service interface or binding is implemented, so there is no onBind method;
	//  nor need for an onUnbind.

	/** Actions */
	private static final String ACTION_LOAD =
			"com.telteren.fantasyapp.Audioplayer_1611818869_1844f9c71e.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			"com.telteren.fantasyapp.Audioplayer_1611818869_1844f9c71e.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			"com.telteren.fantasyapp.Audioplayer_1611818869_1844f9c71e.PlaylistManager.action.SAVE";
	/**
	 * onStartCommand acts on this action before the intent is queued, so it can reach a job that
	 * is already running instead of waiting behind it.
	 */
	private static final String ACTION_CANCEL =
			"com.telteren.fantasyapp.Audioplayer_1611818869_1844f9c71e.PlaylistManager.action.CANCEL";

	/** Broadcasts */
	static final String BROADCAST_PLAYLIST_LOADED =
			"com.telteren.fantasyapp.Audioplayer_1611818869_1844f9c71e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.telteren.fantasyapp.Audioplayer_1611818869_1844f9c71e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED =
			"com.telteren.fantasyapp.Audioplayer_1611818869_1844f9c71e.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.telteren.fantasyapp.Audioplayer_1611818869_1844f9c71e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_ERROR =
			"com.telteren.fantasyapp.Audioplayer_1611818869_1844f9c71e.PlaylistManager.broadcast.ERROR";

	static final String EXTRA_FILENAME =
			"com.telteren.fantasyapp.PlaylistManager.extra.FILENAME";
	static final String EXTRA_PLAYLIST_ID =
			"com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Only loadIntent sets this extra, and it sets it to 0, which turns off the age check; an
	 * intent without it gets 86400000 ms (24 hours) in onHandleIntent.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS =
			"com.telteren.fantasyapp.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILES_RES_ID =
			"com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID =
			"com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Status is kept in this private preferences file under the STATUS key, so it can be read from
	 * outside the running service.
	 */
	private static final String SHARED_PREFERENCES_NAME =
			"com.telteren.fantasyapp.Audioplayer_1611818869_1844f9c71e.PlaylistManager";
	private static final String SHARED_PREFERENCES_STATUS =
			"STATUS";

	/** Static data (non-Intent) for returning results within a single process.
	 * <p>Callers read it with {@link #getCurrentPlaylist()} and can check the stored status
	 *  with {@link #readStatus(android.content.ContextWrapper) readStatus(ContextWrapper)}.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Assigned in onCreate; every broadcast from this class goes through it and stays inside the
	 * app process.
	 */
	private LocalBroadcastManager broadcaster;

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * the shown code only ever sets it to true, so a cancel holds for the rest of this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last setStatus value; broadcastError and the not-loaded broadcast read
	 * it for EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Each load or save replaces this loader, and each expand replaces the expander; they are kept
	 * as fields so onStartCommand and onDestroy can mark the work in progress as cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;


	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left alone, so a save in progress is not marked
		// cancelled on destroy.
		if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isLoading() || loader.isSaving()))
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		if ((expander != null) && (expander.isPending() || expander.isExpanding()))
			expander.cancel();
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is still passed to super below, so it is queued as well; onHandleIntent then
		// ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			if (expander != null)
				expander.cancel();
			// Called without a start id, so the stop is requested even if other intents are still
			// queued.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}


	public Audioplayer_1611818869_1844f9c71e_PlaylistManager() {
		super("Audioplayer_1611818869_1844f9c71e_PlaylistManager");
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty file name skips loading and is reported as ERROR_LOADING.
				if (fileName != null && ! "".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
					// Cancellation is checked before the result, so a playlist built just before a
					// cancel is dropped; the expander checked here may be left over from an
					// earlier expand in this instance.
					if (cancelled
							|| ((loader != null) && loader.isCancelled())
							|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before sending, so a receiver that calls
							// getCurrentPlaylist sees the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					} else {
						// The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Expansion starts from currentPlaylist; if it is null the request ends at once as
				// ERROR_EXPANDING, with neither a file name nor an id in the broadcast.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					// All four array ids are needed: each one goes to getStringArray, which throws
					// Resources.NotFoundException for an id that does not exist.
					final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this test, so with the flag set savePlaylist is
					// still called; it then rejects the name and broadcasts ERROR_SAVING.
					final boolean alsoSave = (!"".equals(fileName))
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources resources = this.getResources();
						if (resources != null) {
							// The new expander takes the id and name, and lines below copy the
							// remaining header fields, so the expanded playlist keeps the original
							// header.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								final String[] playlistFiles = resources.getStringArray(filesResourceId);
								final String[] trackTitles = resources.getStringArray(titlesResId);
								final String[] trackDescriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.creator = playlist.creator;
								expander.info = playlist.info;
								expander.annotation = playlist.annotation;
								expander.image = playlist.image;
								// The four arrays are passed together to expand, and build then
								// produces the new playlist.
								expandedPlaylist = expander.expand(playlistFiles, trackTitles, trackDescriptions, trackTypes).build();
							}
						}
					}
					// A cancel that arrives while expand runs wins even if a playlist was built.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replacing currentPlaylist means a later ACTION_SAVE writes the
							// expanded version.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						// The save sends its own SAVED or ERROR broadcast after the EXPANDED one
						// and leaves the stored status at SAVED or ERROR_SAVING.
						if (alsoSave)
							savePlaylist(expandedPlaylist, fileName);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Writes whatever currentPlaylist holds; a null playlist or an empty name ends as
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}


	/**
	 * Every action and broadcast name here starts with this string, while the extra keys use a
	 * shorter one.
	 */
	public static String prefix() {
		return "com.telteren.fantasyapp.Audioplayer_1611818869_1844f9c71e.PlaylistManager.";
	}


	static Intent loadIntent(Context context, final String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1611818869_1844f9c71e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// Max age 0 makes loadPlaylist accept the file whatever its age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	/**
	 * The field and the stored value are always updated together.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(SHARED_PREFERENCES_STATUS, status);
	}


	private void storeStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so readStatus elsewhere sees
				// the new value once it returns.
				editor.commit();
			}
		}
	}


	private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs) {
		Playlist p = null;

		// A fresh loader per load, stored in the field so a cancel can mark it while load runs.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The start time is taken before load so that loadAge measures against the moment
				// loading began.
				long started = System.currentTimeMillis();
				loader.load(this, fileName);
				if (loader.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// A cancelled or failed header read returns null.
				if (! loader.isCancelled()) {
					if (! loader.hasError()) {
						// Example: started 1,000,000 and loader.age 400,000 give loadAge 600,000
						// ms; with the default max age of 86,400,000 that is FRESH, and a negative
						// loadAge is STALE unless the max age is 0 or less.
						long loadAge = started - loader.age;  // May be negative!
						if (maxAgeMillisecs <= 0 || (0 <= loadAge && loadAge <= maxAgeMillisecs)) {
							p = loader.build(this);
							setStatus(PlaylistStatus.FRESH);
							// Pass the loaded playlist on to AudioService
							AudioService.onPlaylistLoaded(p);
						} else {
							setStatus(PlaylistStatus.STALE);
						}
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}


	private void savePlaylist(final Playlist playlist, final String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so onDestroy sees this saving loader and, because status
			// is SAVING, does not cancel it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				// Returning here skips the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached on a null playlist, a null or empty name, or an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	/**
	 * Lets a caller supply the playlist that a later ACTION_EXPAND or ACTION_SAVE works on.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}


	/**
	 * Gives UNKNOWN when no status has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(SHARED_PREFERENCES_STATUS)) {
				String s = prefs.getString(SHARED_PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(s);
			}
		}
		return status;
	}


	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}


	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		// EXPANDING counts as saving too, just as it counts as loading in isLoading.
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}


	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}


	private void broadcastSaved(final String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(broadcastIntent);
	}


	private void broadcastError(final String fileName, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Status is whatever setStatus last stored, so each caller sets the failure status first.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(broadcastIntent);
	}
}
