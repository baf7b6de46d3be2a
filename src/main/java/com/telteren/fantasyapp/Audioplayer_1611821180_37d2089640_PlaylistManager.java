/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time: load a playlist
 * file, expand the last playlist with tracks from string-array resources, and save the last
 * playlist to a file. Each job moves a PlaylistStatus through setStatus, which keeps the field and
 * a SharedPreferences entry in step so the static isLoading, isSaving and isExpanding checks can
 * read it from any context. Results go out as local broadcasts carrying the filename, the playlist
 * id or the status name. The static lastPlaylist links the jobs: a successful load or expand
 * stores its result there, and expand and save read it, so expand needs an earlier successful
 * load. A CANCEL intent is caught in onStartCommand on the main thread, so it can flag the running
 * loader or expander while the worker is busy.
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

public class Audioplayer_1611821180_37d2089640_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.telteren.fantasyapp.Audioplayer_1611821180_37d2089640.PlaylistManager.";
	private static final String EXTRA_PREFIX  = "com.telteren.fantasyapp.PlaylistManager.";

	private static final String ACTION_LOAD            = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND          = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE            = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL          = ACTION_PREFIX + "action.CANCEL";
	
	private static final String BCAST_LOADED           = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BCAST_EXPANDED         = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BCAST_SAVED            = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BCAST_NOT_LOADED       = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BCAST_ERROR            = ACTION_PREFIX + "broadcast.ERROR";
	private static final String EXTRA_PLAYLIST_ID      = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS           = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_FILENAME         = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID     = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID    = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID    = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID    = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS= EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	/**
	 * Used only when a load intent carries no max-age extra; createLoadIntent always puts 0, which
	 * turns the age check off.
	 */
	private static final long DEFAULT_MAX_AGE_MILLIS = 24 * 60 * 60 * 1000L; // 1 day
    
	/**
	 * Static, so it outlives each service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist; load and expand overwrite it only on success.
	 */
	private static Playlist lastPlaylist = null;
	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;
	/**
	 * Set by a CANCEL intent on the main thread and read by the load and expand branches; nothing
	 * here clears it, so it stays set for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Hold the job in progress so onStartCommand and onDestroy can cancel it; savePlaylist
	 * replaces loader with a loader that wraps the playlist being saved.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
    public Audioplayer_1611821180_37d2089640_PlaylistManager() {
        super("Audioplayer_1611821180_37d2089640_PlaylistManager");
    }
    
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }
    
    /**
     * Reads the persisted value rather than the field, so callers outside the service see the last
     * status written by setStatus. An absent key gives UNKNOWN, and the stored string must name a
     * PlaylistStatus constant for valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper){
    	PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    	// Must match the name used in writeStatus, or reads and writes go to different preference
    	// files.
    	final String SHARED_PREFS_NAMESPACE = "com.telteren.fantasyapp.Audioplayer_1611821180_37d2089640.PlaylistManager";
    	SharedPreferences preferences = contextWrapper.getSharedPreferences(
                SHARED_PREFS_NAMESPACE, Context.MODE_PRIVATE);
    	
        if ( preferences != null && preferences.contains("STATUS") ){
            String str = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(str);
        }
    	
    	return playlistStatus;
    }
    
    static Playlist getCurrentPlaylist(){
    	return lastPlaylist;
    }
    
    static void setCurrentPlaylist(Playlist playlist){
    	lastPlaylist = playlist;
    }
    
    static Intent createLoadIntent(Context context, String filename){
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1611821180_37d2089640_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept a file of any age, so a load started this way
        // never reports STALE.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
	}
    
    static boolean isExpanding(ContextWrapper contextWrapper){
    	return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING counts as both loading and saving, so while an expand runs, isExpanding, isLoading
     * and isSaving all return true.
     */
    static boolean isLoading(ContextWrapper contextWrapper){
    	PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.LOADING || 
    		   status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(ContextWrapper contextWrapper){
    	PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING ||
    		   status == PlaylistStatus.EXPANDING;
    }


	@Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

	@Override
    public void onDestroy() {
		// A loader is marked cancelled on destroy only when the status is not SAVING, so a save in
		// progress keeps its loader state.
		if ( status != PlaylistStatus.SAVING && loader != null && ( loader.isLoading() || loader.isSaving() ) ) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if ( expander != null && ( expander.isPending() || expander.isExpanding() ) ) {
			expander.cancel();
		}
        super.onDestroy();
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {

    	// Runs on the main thread before the intent is queued, so a cancel reaches the loader or
    	// expander while onHandleIntent is still busy with an earlier intent.
    	if ( intent != null ) {
	    	String action = intent.getAction();
	    	if ( ACTION_CANCEL.equals(action) ) {
	    		cancelled = true;
	    		if ( loader != null ) {
	    			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
	    		}
	    		if ( expander != null ) {
	    			expander.cancel();
	    		}
	    		stopSelf();
	    	}
    	}

        // The cancel intent is still passed on and queued, and onHandleIntent then does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
    
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		long currentTimeMillis, ageMillis;
		// Stored in the field before loading starts, so a CANCEL or onDestroy during the load can
		// mark it CANCELLED.
		loader = new Playlist.PlaylistLoader();
		if ( loader != null ) {
			try {
				// The time is taken before load runs, so the age is measured from the start of the
				// call, not its end.
				currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
				if ( !loader.isCancelled()  && !loader.hasError() ) {
					// With maxAgeMillis 86,400,000 and a file whose age stamp is 90,000,000 ms
					// before now, ageMillis exceeds the limit and the status becomes STALE; a
					// negative age, from a stamp later than now, is also STALE.
					ageMillis  = currentTimeMillis - loader.age;
					if ( maxAgeMillis <= 0 || ( ageMillis >= 0 && ageMillis <= maxAgeMillis) ) {
						// AudioService is told here, before onHandleIntent checks the cancel flags
						// and stores lastPlaylist. A cancelled load leaves the status at LOADING
						// and returns null; a stale, failed or missing file also returns null.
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
    
    /**
     * Every change is written through to preferences, so readStatus sees each step before the next
     * one begins.
     */
    private void setStatus(PlaylistStatus s) {
    	status = s;
    	writeStatus("STATUS", status);
    }
    
    private void broadcastError(String extraFilename, String extraPlaylistId) {
    	Intent bcast = new Intent();
        bcast.setAction(BCAST_ERROR);
    	bcast.addCategory(Intent.CATEGORY_DEFAULT);
    	// Callers set the status first, so receivers tell the failure kind, for example
    	// ERROR_SAVING or CANCELLED_EXPANDING, from this extra.
    	bcast.putExtra(EXTRA_STATUS, status.name());
    	if ( extraFilename != null ){
    		bcast.putExtra(EXTRA_FILENAME, extraFilename);
    	}
    	if ( extraPlaylistId != null ){
    		bcast.putExtra(EXTRA_PLAYLIST_ID, extraPlaylistId);
    	}
    	broadcaster.sendBroadcast(bcast);
	}
    
    private void broadcastSaved(String extraFilename) {
    	Intent bcast = new Intent();
        bcast.setAction(BCAST_SAVED);
    	bcast.addCategory(Intent.CATEGORY_DEFAULT);
    	bcast.putExtra(EXTRA_FILENAME, extraFilename);
    	broadcaster.sendBroadcast(bcast);
	}
    
    private void writeStatus(String key, PlaylistStatus value) {
    	final String SHARED_PREFS_NAMESPACE = "com.telteren.fantasyapp.Audioplayer_1611821180_37d2089640.PlaylistManager";
    	SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAMESPACE, Context.MODE_PRIVATE);
        if ( preferences != null ) {
        	SharedPreferences.Editor editor = preferences.edit();
        	if ( editor != null ){
        		editor.putString(key, value.name());
        		// commit writes synchronously on the worker thread, so the value is stored before
        		// the next step or broadcast.
        		editor.commit();
        	}
        }
    }
    
    private void savePlaylist(Playlist playlist, String filename){
		// A null or empty filename fails at once, without replacing the loader field.
		if (  playlist == null  || filename == null || "".equals(filename) ) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		} else {
 			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a cancel or onDestroy now sees this saving loader;
			// onDestroy leaves it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if ( loader != null ){
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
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

			final String action = intent.getAction();
			
			// ---------------------------------------------------------------
			// Load 
			// ---------------------------------------------------------------
			if (ACTION_LOAD.equals(action)) {
				
				// LOADING is written before the filename is checked, so an empty request briefly
				// reads as loading before ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				
				final String extraFilename = intent.getStringExtra(EXTRA_FILENAME);
				final long extraMaxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLIS);
				Playlist playlist = null;
				Intent bcast = new Intent();
				if ( extraFilename == null || "".equals(extraFilename) ) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(extraFilename, null);
					return;
				}
				
				playlist = loadPlaylist(extraFilename, extraMaxAgeMillisecs);
			
				// Cancellation wins over the result: the flag from onStartCommand, the loader
				// state, or an expander left from an earlier expand in this instance all make the
				// load CANCELLED_LOADING, even when a playlist was built.
				if ( cancelled || ( loader != null && loader.isCancelled() ) || ( expander != null && expander.isCancelled() ) ){
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(extraFilename, null);
				} else if ( playlist != null ) {
					bcast.setAction(BCAST_LOADED);
					bcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored only on success, so a failed load keeps the previous playlist for
					// expand and save.
					lastPlaylist = playlist;
					bcast.putExtra(EXTRA_FILENAME, extraFilename);
					bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(bcast);
				} else {		
					// Covers STALE, NOT_FOUND and ERROR_LOADING, which receivers tell apart by the
					// status name.
					bcast.setAction(BCAST_NOT_LOADED);
					bcast.addCategory(Intent.CATEGORY_DEFAULT);
					bcast.putExtra(EXTRA_STATUS, status.name());
					bcast.putExtra(EXTRA_FILENAME, extraFilename);
					broadcaster.sendBroadcast(bcast);
				}

				
				// ---------------------------------------------------------------
				// Expand 
				// ---------------------------------------------------------------
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expand works on whatever the last load or expand stored; with nothing stored it
				// ends with ERROR_EXPANDING.
				Playlist inputPlaylist = lastPlaylist;
				final String extraPlaylistId = inputPlaylist != null ? inputPlaylist.id : null;
				Playlist playlist = null;
				Intent bcast = new Intent();
				if ( inputPlaylist == null ) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, extraPlaylistId);
					return;
				}
				
				Resources resources = getResources();
				if ( cancelled ) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, extraPlaylistId);
					return;
				} else if ( resources != null ) {
					// A missing extra gives resource id 0; all four arrays are passed to expand
					// together.
					final int extraFilesResId        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int extraTitlesResId       = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int extraDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int extraTrackTypesResId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
					if ( expander != null ) {
						final String[] files        = resources.getStringArray(extraFilesResId);
						final String[] titles       = resources.getStringArray(extraTitlesResId);
						final String[] descriptions = resources.getStringArray(extraDescriptionsResId);
						final String[] trackTypes   = resources.getStringArray(extraTrackTypesResId);
						
						// Metadata the expander does not take in its constructor is copied from
						// the input playlist.
						expander.author = inputPlaylist.author;
						expander.copyright = inputPlaylist.copyright;
						expander.description = inputPlaylist.description;
						expander.coverArt = inputPlaylist.coverArt;
						playlist = expander
							.expand(files, titles, descriptions, trackTypes)
							.build();
					}
				}
				
				// A cancel that arrives during expand discards the result, so the status becomes
				// CANCELLED_EXPANDING and lastPlaylist is left unchanged.
				if ( expander != null && expander.isCancelled() ){
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, extraPlaylistId);
					return;
				}
				
				if ( playlist != null ) {

					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					bcast.setAction(BCAST_EXPANDED);
					bcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The expanded playlist replaces the input, so a later save or expand uses it.
					lastPlaylist = playlist;
					bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(bcast);
					
					final String extraFilename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag set and a filename other than the empty string; a
					// missing filename (null) still passes this test, and savePlaylist then
					// reports ERROR_SAVING.
					final boolean extraSaveAfterExpanding = !"".equals(extraFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if ( extraSaveAfterExpanding ) {
						savePlaylist(playlist, extraFilename);
					}
					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, extraPlaylistId);
				}

				
				// ---------------------------------------------------------------
				// Save 
				// ---------------------------------------------------------------
			} else if ( ACTION_SAVE.equals(action) ){
				// SAVING is set here and again in savePlaylist; the playlist saved is the last one
				// loaded or expanded, and if there is none the result is ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = lastPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if ( ACTION_CANCEL.equals(action) ) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

}
