/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. Each step records a PlaylistStatus both
 * in a volatile field and in private shared preferences, so the static status checks can report
 * progress to any component. The static current playlist is the hand-off point: loads and
 * expansions replace it, while expansion and saving read it as their input, so a load or
 * setCurrentPlaylist has to come before an expand or save request. Cancellation arrives through
 * onStartCommand on the main thread, which flags the running loader or expander and stops the
 * service.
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

public class Audioplayer_1611821664_378e473f66_PlaylistManager extends IntentService
{
	/**
	 * Broadcast actions sent by this service, each a suffix on the shared prefix; getPackagePrefix
	 * has to be static because these static initialisers call it.
	 */
	public static final String PLAYLIST_LOADED_ACTION =                   getPackagePrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_ACTION =               getPackagePrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED_ACTION =                 getPackagePrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED_ACTION =                    getPackagePrefix() + "broadcast.PLAYLIST_SAVED";
	public static final String ERROR_BROADCAST_ACTION =                   getPackagePrefix() + "broadcast.ERROR";
	
	/**
	 * Request actions: load, expand and save are handled in onHandleIntent, while CANCEL_ACTION
	 * takes effect in onStartCommand.
	 */
	public static final String LOAD_PLAYLIST_ACTION =                     getPackagePrefix() + "action.LOAD";
	public static final String EXPAND_PLAYLIST_ACTION =                   getPackagePrefix() + "action.EXPAND";
	public static final String SAVE_PLAYLIST_ACTION =                     getPackagePrefix() + "action.SAVE";
	public static final String CANCEL_ACTION =                            getPackagePrefix() + "action.CANCEL";

	public static final String FILENAME_EXTRA =                           "com.telteren.fantasyapp.PlaylistManager.extra.FILENAME";
	public static final String PLAYLIST_ID_EXTRA =                        "com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID";
	
	public static final String STATUS_EXTRA =                             "com.telteren.fantasyapp.PlaylistManager.extra.STATUS";
	public static final String MAX_AGE_MILLISECS_EXTRA =                  "com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String FILES_RES_ID_EXTRA =                       "com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID_EXTRA =                      "com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID_EXTRA =                "com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID_EXTRA =                 "com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String SAVE_AFTER_EXPANDING_EXTRA =               "com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String STATUS_PREFERENCE =                        "STATUS";
	/**
	 * UNKNOWN is what readStatus returns when no status has been persisted yet.
	 */
	public static final String DEFAULT_STATUS =                           PlaylistStatus.UNKNOWN.name();
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread in
	 * onHandleIntent, hence volatile.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The loader and expander of the running request are kept here so onStartCommand and onDestroy
	 * can cancel them from another thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Static so it outlives one service instance; other classes reach it through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	
	public Audioplayer_1611821664_378e473f66_PlaylistManager()
	{
		super("Audioplayer_1611821664_378e473f66_PlaylistManager");
	}
	
	/**
	 * A max age of 0 makes loadPlaylist skip its age check, so the file is accepted however old it
	 * is.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent result = new Intent(LOAD_PLAYLIST_ACTION, null, context, Audioplayer_1611821664_378e473f66_PlaylistManager.class);
		
		result.putExtra(FILENAME_EXTRA, filename);
		result.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
		
		return result;
	}
	
	/**
	 * Returns the built playlist only when the read finished without error or cancellation and the
	 * file is young enough, passing it to AudioService first; otherwise it returns null and the
	 * status holds the reason.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist result = null;

		playlistLoader = new Playlist.PlaylistLoader();
		
		if(playlistLoader != null)
		{

			try
			{
				// Taken before the read, so age is measured from the start of the request.
				long startTime = System.currentTimeMillis();
				
				playlistLoader.load(this, filename);
				if (playlistLoader.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
				// If the header read was cancelled or failed, null is returned.
				if ( !playlistLoader.isCancelled() && !playlistLoader.hasError() )
				{
					// Example: with the default one-day limit of 86,400,000 ms, an age of
					// 90,000,000 ms is over the limit and gives STALE, and a negative age, where
					// playlistLoader.age is later than startTime, is also STALE.
					long ageMilliSecs = (startTime - playlistLoader.age);
					
					// A limit of 0 or less turns off the age check entirely.
					if ((maxAgeMilliSecs <= 0)||( (ageMilliSecs >= 0) && (ageMilliSecs <= maxAgeMilliSecs) ) )
					{
						result = playlistLoader.build(this);
						
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(result);
					} else
						setStatus(PlaylistStatus.STALE);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return(result);
	}

	/**
	 * Reads the persisted status rather than the field, so callers need only a context, not this
	 * service instance.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus result = PlaylistStatus.valueOf(DEFAULT_STATUS);

		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611821664_378e473f66.PlaylistManager", Context.MODE_PRIVATE);
		
		if ( (sharedPrefs != null) && sharedPrefs.contains(STATUS_PREFERENCE) )
			result = PlaylistStatus.valueOf( sharedPrefs.getString(STATUS_PREFERENCE, PlaylistStatus.UNKNOWN.name()));

		return(result);
	}
	
	public static String getPackagePrefix()
	{
		return "com.telteren.fantasyapp.Audioplayer_1611821664_378e473f66.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		Audioplayer_1611821664_378e473f66_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Only a non-null playlist with a non-empty filename is saved; success sets SAVED and
	 * broadcasts PLAYLIST_SAVED_ACTION, while a bad argument or an IOException ends in
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null)&&(filename != null)&&(!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			
			if (playlistLoader == null) return;
			
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning here skips the error path below, which every other path reaches.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Every status change goes through here so the field and the persisted copy stay in step.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(STATUS_PREFERENCE, status);
	}
	
	private void broadcastSaved(String filename)
	{
		Intent mIntent = new Intent();
		mIntent.setAction(PLAYLIST_SAVED_ACTION);
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mIntent.putExtra(FILENAME_EXTRA, filename);
		
		broadcastManager.sendBroadcast(mIntent);
	}
	
	/**
	 * commit writes synchronously, so a readStatus made right after sees the new value.
	 */
	private void saveStatus(String preferenceName, PlaylistStatus status)
	{
		SharedPreferences sharedPrefs = getSharedPreferences
			("com.telteren.fantasyapp.Audioplayer_1611821664_378e473f66.PlaylistManager", Context.MODE_PRIVATE);
		
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			
			if (editor != null)
			{
			editor.putString(preferenceName, status.name());
			editor.commit();
			}
		}
	}
	
	/**
	 * Runs when the service stops, including after the stopSelf in onStartCommand; a loader still
	 * loading or saving is marked cancelled unless status is SAVING, and a pending or running
	 * expander is cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if ( (status != PlaylistStatus.SAVING) &&
				(playlistLoader != null) && ((playlistLoader.isLoading() || (playlistLoader.isSaving()))))
		{
			
			playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED; 
			
		}
		
		if ((playlistExpander != null)&&( (playlistExpander.isPending())||(playlistExpander.isExpanding()) ) )
			playlistExpander.cancel();
		
		super.onDestroy();
	}

	/**
	 * STATUS_EXTRA carries the current status so receivers can tell which step failed; filename
	 * and playlist id are added only when given.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent mIntent = new Intent();
		mIntent.setAction(ERROR_BROADCAST_ACTION);
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mIntent.putExtra(STATUS_EXTRA, status.name());

		if (filename != null)
		mIntent.putExtra(FILENAME_EXTRA, filename);
		
		if (playlistId != null)
		mIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		
		broadcastManager.sendBroadcast(mIntent);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return(currentPlaylist);
	}
	
	/**
	 * These checks read the persisted status, so they reflect the last status written by any
	 * instance of this service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		
		return ( (status == PlaylistStatus.LOADING)||(status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);

		return ( (status == PlaylistStatus.SAVING)||(status == PlaylistStatus.EXPANDING));
	}

	/**
	 * The broadcast manager is set here, before any intent is handled, because every broadcast
	 * below uses it.
	 */
	@Override public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Runs on the worker thread, one queued intent at a time in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if (LOAD_PLAYLIST_ACTION.equals(action))
			{
				// Set first so isLoadingOrExpanding reports LOADING while the file is read.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(FILENAME_EXTRA);
				// Defaults to one day
				long maxAgeMilliSecs = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 86400000L);
				
				// A missing or empty filename fails at once with ERROR_LOADING and an error
				// broadcast.
				if((filename == null)||("".equals(filename)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

				// Checked after loading, so a cancel that arrived during the read wins even when a
				// playlist was built, giving CANCELLED_LOADING.
				if ( (cancelled) || ((playlistLoader != null)&&(playlistLoader.isCancelled())) || ((playlistExpander != null)&&(playlistExpander.isCancelled())))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null)
				{
					if (playlist != null)
					{
						Intent mIntent = new Intent();
						mIntent.setAction(PLAYLIST_LOADED_ACTION);
						mIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The loaded playlist becomes the input for later expand and save
						// requests.
						Audioplayer_1611821664_378e473f66_PlaylistManager.currentPlaylist = playlist;
						mIntent.putExtra(FILENAME_EXTRA, filename);
						mIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
						broadcastManager.sendBroadcast(mIntent);
					}
					
				}

				else
				{
					
					Intent mIntent = new Intent();
					mIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
					mIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status says why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
					mIntent.putExtra(STATUS_EXTRA, status.name());
					mIntent.putExtra(FILENAME_EXTRA, filename);
					broadcastManager.sendBroadcast(mIntent);
				}
			}

			else if (EXPAND_PLAYLIST_ACTION.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist inputPlaylist = currentPlaylist;
				Resources resources = null;
				// Captured now so the error broadcasts below can name the input playlist.
				String playlistId = (inputPlaylist != null) ? inputPlaylist.id : null;
				
				// Resource ids of four string arrays; 0 is the value when an extra is absent.
				int filesId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
				int titlesId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
				int descriptionsId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
				int typesId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
				String filename = intent.getStringExtra(FILENAME_EXTRA);
				// An empty filename turns saving off regardless of the flag; otherwise the flag
				// decides.
				boolean save = (("".equals(filename)) ? false :
							intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false));
				
				if ( inputPlaylist == null )
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				} else if ( cancelled )
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, inputPlaylist.id);
					return;
				}
				else
				resources = getResources();
				
				if ( resources != null )
				{
					// The expander takes id and name here and description, category, flags and
					// settings below, so the expanded playlist keeps the input's metadata while
					// its tracks come from the resource arrays.
					playlistExpander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);

					if(playlistExpander != null)
					{
						String[] files = resources.getStringArray(filesId);
						
						String[] titles = resources.getStringArray(titlesId);
						
						String[] descriptions = resources.getStringArray(descriptionsId);
					
						String[] types = resources.getStringArray(typesId);
						
						playlistExpander.description = inputPlaylist.description;
						playlistExpander.category = inputPlaylist.category;
						playlistExpander.flags = inputPlaylist.flags;
						playlistExpander.settings = inputPlaylist.settings;
						playlist = playlistExpander.expand(files, titles, descriptions, types).build();
					}
				}
				
				// A cancel during expansion discards any result and reports CANCELLED_EXPANDING
				// instead.
				if ((playlistExpander != null)&&(playlistExpander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist.
					AudioService.onPlaylistExpanded(playlist);
					
					if (playlist != null)
					{
						Intent mIntent = new Intent();
						mIntent.setAction(PLAYLIST_EXPANDED_ACTION);
						mIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the input as the current playlist.
						Audioplayer_1611821664_378e473f66_PlaylistManager.currentPlaylist = playlist;
						mIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
						broadcastManager.sendBroadcast(mIntent);
					}
					
					// Saving runs after the EXPANDED broadcast, so the status moves on to SAVING
					// and then SAVED or ERROR_SAVING.
					if ( save )
						savePlaylist(playlist, filename);
				} else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (SAVE_PLAYLIST_ACTION.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whichever playlist is current at the time this intent is handled.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(FILENAME_EXTRA);
				
				savePlaylist(playlist, filename);
			} else if (CANCEL_ACTION.equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread for each start request before the intent is queued, so a cancel
	 * reaches the running request instead of waiting behind it; the cancel intent is still passed
	 * to super and later reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
			if (CANCEL_ACTION.equals(intent.getAction()))
			 {
				cancelled = true;
				
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED; 
				
				if (playlistExpander != null)
					playlistExpander.cancel();
				
				stopSelf();
			 }
		
		return(super.onStartCommand(intent, flags, startId));
	}
}
