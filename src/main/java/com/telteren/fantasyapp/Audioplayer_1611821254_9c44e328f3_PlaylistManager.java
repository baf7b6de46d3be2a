/*
 * Runs playlist work on an IntentService worker thread: loading a saved playlist from a file,
 * expanding the current playlist with tracks taken from string-array resources, and saving a
 * playlist to a file. The action of each intent picks a branch in onHandleIntent. That branch
 * records a PlaylistStatus both in a field and in private shared preferences, passes results to
 * AudioService, and reports the outcome with local broadcasts. The current playlist is held in a
 * static field that loads, expansions and setCurrentPlaylist replace, and that expand and save
 * requests read. Cancel requests are caught in onStartCommand on the main thread, where they set a
 * flag and stop the active loader or expander while the worker may still be busy with an earlier
 * intent.
 */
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1611821254_9c44e328f3_PlaylistManager extends IntentService {

  /**
   * Obtained in onCreate; every broadcast method uses it, so none of them may run before onCreate.
   */
  private LocalBroadcastManager broadcastManager;

  /**
   * A cancel request sets this in onStartCommand and the worker thread reads it, hence volatile.
   * Nothing in this class clears it, so once set it also cancels later load and expand requests
   * handled by the same service instance.
   */
  private volatile boolean cancelled;
  /**
   * Replaced on each load and save. onStartCommand and onDestroy read it from other threads to
   * mark it cancelled.
   */
  private volatile PlaylistLoader playlistLoader;
  /**
   * Created for each expansion; cancel and destroy call its cancel method.
   */
  private volatile PlaylistExpander playlistExpander;
  /**
   * In-memory copy of the last status passed to setStatus. broadcastError and the not-loaded
   * broadcast send its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Shared by all instances of the service and by the static accessors. A load or expand broadcast
   * replaces it, as does setCurrentPlaylist, and expand and save requests read it.
   */
  private static Playlist currentPlaylist;

  // Intent actions

  private static final String ACTION_LOAD =
      getActionPrefix() + "action.LOAD";

  private static final String ACTION_SAVE =
      getActionPrefix() + "action.SAVE";

  private static final String ACTION_CANCEL =
      getActionPrefix() + "action.CANCEL";

  private static final String ACTION_EXPAND =
      getActionPrefix() + "action.EXPAND";

  // Intent parameters

  private static final String EXTRA_FILENAME =
      "com.telteren.fantasyapp.PlaylistManager.extra.FILENAME";

  private static final String EXTRA_PLAYLIST_ID =
      "com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID";

  private static final String EXTRA_FILES_RES_ID =
      "com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID";

  private static final String EXTRA_TITLES_RES_ID =
      "com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID";

  private static final String EXTRA_DESCRIPTIONS_RES_ID =
      "com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

  private static final String EXTRA_MAX_AGE_MILLISECS =
      "com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS";

  private static final String EXTRA_SAVE_AFTER_EXPANDING =
      "com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  private static final String EXTRA_STATUS =
      "com.telteren.fantasyapp.PlaylistManager.extra.STATUS";

  private final static String EXTRA_TRACK_TYPES_RES_ID =
      "com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID";

  // Local broadcast actions

  private static final String BROADCAST_ERROR =
      getActionPrefix() + "broadcast.ERROR";

  private static final String BROADCAST_PLAYLIST_LOADED =
      getActionPrefix() + "broadcast.PLAYLIST_LOADED";

  private static final String BROADCAST_PLAYLIST_SAVED =
      getActionPrefix() + "broadcast.PLAYLIST_SAVED";

  private static final String BROADCAST_PLAYLIST_EXPANDED =
      getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

  private static final String BROADCAST_PLAYLIST_NOT_LOADED =
      getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

  /**
   * Creates the service.
   */
  public Audioplayer_1611821254_9c44e328f3_PlaylistManager() {
    // The name labels the worker thread that IntentService creates.
    super("Audioplayer_1611821254_9c44e328f3_PlaylistManager");
  }

  /**
   * Creates an intent that loads a playlist from disk
   */
  static Intent createLoadIntent(Context context,
                                 String filename) {

    // Explicit intent aimed at this service, with no data URI.
    Intent intent = new Intent(
        ACTION_LOAD, null, context,
        Audioplayer_1611821254_9c44e328f3_PlaylistManager.class);

    intent.putExtra(EXTRA_FILENAME, filename);
    // A maximum age of 0 switches off the staleness check in loadPlaylist, so a file loaded
    // through this intent is accepted however old it is. Without this extra, onHandleIntent would
    // use its one-day default.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

    return intent;
  }

  /**
   * Performs loading.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

    // Stays null unless the file loads without error or cancellation and is not stale; the caller
    // turns a null into a not-loaded broadcast.
    Playlist playlist = null;

    // Stored in the field rather than a local, so a cancel arriving on another thread can reach
    // this loader.
    playlistLoader = new PlaylistLoader();

    if (playlistLoader != null) {

      try {

        // Age is measured from just before the load call, not from when it finishes.
        long timeNow = System.currentTimeMillis();

        playlistLoader.load(this, filename);
        // An error flag does not throw, so the status is set here and the build below is skipped.
        if (playlistLoader.hasError()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }

        if (!playlistLoader.isCancelled() && !playlistLoader.hasError()) {

          long
              fileAge =
              (timeNow - playlistLoader.age);

          // Staleness applies only with a positive limit. A negative age, where the loader's age
          // value is later than timeNow, also counts as stale. Example: a limit of 86400000 and an
          // age of 90000000 give STALE, while an age of 3600000 builds the playlist.
          if (maxAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeMillisecs)) {

            // the file is stale; ignore it
            setStatus(PlaylistStatus.STALE);

          } else {

            // Build runs only for a load that is error-free, uncancelled and not stale, and FRESH
            // is set only after it returns.
            playlist = playlistLoader.build(this);

            setStatus(PlaylistStatus.FRESH);

            // AudioService is told before onHandleIntent broadcasts the result.
            AudioService.onPlaylistLoaded(playlist);
          }
        }
      }
      catch (FileNotFoundException fnfe) {

        // Java requires this subclass catch to come ahead of the IOException one; it gives a
        // missing file its own NOT_FOUND status instead of ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);

      }
      catch (IOException e) {

        e.printStackTrace();

        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Gets the status of the loader from its shared preferences
   *
   * @return the status of the loader recorded in the shared preferences
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // The preferences file name and the STATUS key must match those written by saveStatus, or
    // callers only ever see UNKNOWN.
    SharedPreferences prefs = contextWrapper.getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611821254_9c44e328f3.PlaylistManager", Context.MODE_PRIVATE);

    if (prefs != null && prefs.contains("STATUS")) {

      String statusName = prefs.getString("STATUS",
          PlaylistStatus.UNKNOWN.name());

      // Enum valueOf throws IllegalArgumentException for a stored name that matches no
      // PlaylistStatus constant.
      status = PlaylistStatus.valueOf(statusName);
    }

    return status;
  }

  /**
   * Static so the static action-name fields can be built from it during class initialisation;
   * every action and broadcast name starts with this string.
   */
  public static String getActionPrefix() {

    return "com.telteren.fantasyapp.Audioplayer_1611821254_9c44e328f3.PlaylistManager.";
  }

  static void setCurrentPlaylist(Playlist playlist) {
    // Replaces the playlist that later expand and save requests act on.
    currentPlaylist = playlist;
  }

  private void savePlaylist(Playlist playlist, String filename) {

    // A null playlist, a null filename or an empty filename skips the save and falls through to
    // the ERROR_SAVING report at the end.
    if (playlist != null && filename != null && !"".equals(filename)) {

      setStatus(PlaylistStatus.SAVING);

      playlistLoader = new PlaylistLoader(playlist);

      if (playlistLoader == null) {

        return;

      }

      try {

        playlistLoader.save(this, filename);

        setStatus(PlaylistStatus.SAVED);

        broadcastPlaylistSaved(filename);

        // Returning here keeps a successful save from reaching the error report below; an
        // IOException instead falls out of the try into it.
        return;

      }
      catch (IOException e) {

        e.printStackTrace();
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);

    // No playlist id is attached, and the filename may be null.
    broadcastError(filename, null);

  }

  /**
   * Every status change goes through here so the field and the shared preferences stay in step.
   */
  private void setStatus(PlaylistStatus status) {

    this.status = status;

    // commit writes synchronously, so by the time a broadcast follows, readStatus called from
    // another component sees the new status.
    saveStatus("STATUS", status);
  }

  /**
   * Broadcasts the fact that a playlist has been saved
   *
   * @param filename the saved filename
   */
  private void broadcastPlaylistSaved(String filename) {

    Intent intent = new Intent();

    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);

    broadcastManager.sendBroadcast(intent);
  }

  private void saveStatus(final String key,
                          final PlaylistStatus status) {

    SharedPreferences prefs = getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611821254_9c44e328f3.PlaylistManager", MODE_PRIVATE);

    if (prefs != null) {

      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {

        editor.putString(key, status.name());

        editor.commit();
      }
    }
  }

  /**
   * Broadcasts an error together with the current status
   *
   * @param filename   the requested filename, or null
   * @param playlistId the id of the playlist concerned, or null
   */
  private void broadcastError(String filename,
                              String playlistId) {

    Intent intent = new Intent();

    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries the status field, so callers must call setStatus before this to report the right
    // cause.
    intent.putExtra(EXTRA_STATUS, status.name());

    if (filename != null) {

      intent.putExtra(EXTRA_FILENAME, filename);
    }

    if (playlistId != null) {

      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }

    broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {

    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper contextWrapper) {

    PlaylistStatus status = readStatus(contextWrapper);

    // EXPANDING counts as loading here and as saving in isSaving, so both report true during an
    // expansion.
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSaving(ContextWrapper contextWrapper) {

    PlaylistStatus status = readStatus(contextWrapper);

    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {

    super.onCreate();

    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {

    // A save in progress is left to finish. In any other status, an active load or save in the
    // loader is marked cancelled.
    if (status != PlaylistStatus.SAVING) {

      if (playlistLoader != null && (playlistLoader.isSaving() || playlistLoader.isLoading())) {

        playlistLoader.state = PlaylistLoader.LoadState.CANCELLED;
      }
    }

    if (playlistExpander != null) {

      // Only an expander that is running or pending is cancelled; one that has finished is left
      // alone.
      if (playlistExpander.isExpanding() || playlistExpander.isPending()) {

        playlistExpander.cancel();
      }
    }

    super.onDestroy();
  }

  /**
   * The IntentService calls this method from the default worker thread with
   * the intent that started the service. When this method returns, IntentService
   * stops the service, as appropriate.
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {

      Playlist playlist;

      final String action = intent.getAction();

      if (ACTION_LOAD.equals(action)) {

        // LOADING is stored before the filename is checked, so even a rejected request passes
        // through it.
        setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra(EXTRA_FILENAME);

        // defaults to one day
        final long
            maxAgeMillisecs = intent.getLongExtra(
            EXTRA_MAX_AGE_MILLISECS,
            86400000L);

        // A null or empty filename is rejected without touching the disk and is reported as
        // ERROR_LOADING.
        if (filename == null || "".equals(filename)) {

          setStatus(PlaylistStatus.ERROR_LOADING);

          broadcastError(filename, null);

        } else {

          playlist =
              loadPlaylist(
                  filename,
                  maxAgeMillisecs);

          // A cancel during the load shows up either in the service flag or in the loader's own
          // state. The expander check matters only when an earlier expand in this instance left
          // one in the field.
          if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled())
              && (playlistExpander == null || !playlistExpander.isCancelled())) {

            // A null playlist is still reported here, as a not-loaded broadcast carrying the
            // STALE, NOT_FOUND or ERROR_LOADING status that loadPlaylist set.
            broadcastPlaylistLoaded(playlist, filename);
          } else {

            // This overwrites whatever status loadPlaylist set.
            setStatus(PlaylistStatus.CANCELLED_LOADING);

            broadcastError(filename, null);
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {

        setStatus(PlaylistStatus.EXPANDING);

        Playlist expandedPlaylist = null;

        // Expansion works on the static current playlist, so a load, an expand or
        // setCurrentPlaylist must have supplied one first. With none, the request ends as
        // ERROR_EXPANDING with no ids.
        Playlist oldPlaylist = getCurrentPlaylist();

        if (oldPlaylist != null) {

          String playlistId = oldPlaylist.id;

          // Each resource id defaults to 0 when its extra is absent.
          int
              filesResId =
              intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

          int
              titlesResId =
              intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

          int
              descriptionsResId =
              intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

          int
              trackTypesResId =
              intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

          String
              filename =
              intent.getStringExtra(EXTRA_FILENAME);

          // Saving afterwards needs the extra set to true and a filename that is not empty. A null
          // filename passes this test, and savePlaylist then reports ERROR_SAVING.
          boolean
              save =
              !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
              false);

          // A cancel received before this point ends the request early, before any resources are
          // read.
          if (cancelled) {

            setStatus(PlaylistStatus.CANCELLED_EXPANDING);

            broadcastError(null, oldPlaylist.id);
            return;

          } else {

            if (oldPlaylist != null) {

              Resources resources = getResources();

              if (resources != null) {

                // The expander starts from the old playlist's id and name, and the lines below
                // copy the rest of its metadata, so the expanded playlist keeps all of it.
                playlistExpander =
                    new PlaylistExpander(
                        oldPlaylist.id,
                        oldPlaylist.name);

                if (playlistExpander != null) {

                  // The four arrays are read from resources and passed to expand together.
                  String[] files = resources.getStringArray(filesResId);

                  String[] titles = resources.getStringArray(titlesResId);

                  String[] descriptions = resources.getStringArray(descriptionsResId);

                  String[] trackTypes = resources.getStringArray(trackTypesResId);

                  playlistExpander.description = oldPlaylist.description;
                  playlistExpander.author = oldPlaylist.author;
                  playlistExpander.thumbnail = oldPlaylist.thumbnail;
                  playlistExpander.category = oldPlaylist.category;

                  expandedPlaylist =
                      playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                }
              }
            }
          }

          // Cancellation is checked first, so a result from build is discarded if the expander was
          // cancelled.
          if (playlistExpander != null && playlistExpander.isCancelled()) {

            setStatus(PlaylistStatus.CANCELLED_EXPANDING);

            broadcastError(null, playlistId);

          } else {

            if (expandedPlaylist != null) {

              setStatus(PlaylistStatus.EXPANDED);

              // AudioService gets the expanded playlist.
              AudioService.onPlaylistExpanded(expandedPlaylist);

              if (expandedPlaylist != null) {

                // Broadcasting also stores the expanded playlist as the static current playlist,
                // before any save below.
                broadcastPlaylistExpanded(expandedPlaylist);
              }

              if (save) {

                // Saving runs after the EXPANDED status and broadcast, and sets its own SAVING,
                // SAVED or ERROR_SAVING status and broadcast.
                savePlaylist(expandedPlaylist, filename);
              }
            } else {

              // Reached when resources or the expander were missing, or when the build gave null.
              setStatus(PlaylistStatus.ERROR_EXPANDING);

              broadcastError(null, playlistId);
            }
          }
        } else {

          setStatus(PlaylistStatus.ERROR_EXPANDING);

          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {

        // savePlaylist sets SAVING again itself when its inputs are valid.
        setStatus(PlaylistStatus.SAVING);

        // Saves whatever playlist is current; a null one is reported as ERROR_SAVING.
        savePlaylist(
            getCurrentPlaylist(),
            intent.getStringExtra(EXTRA_FILENAME));

      } else if (ACTION_CANCEL.equals(action)) {
        // cancelling is handled in onStartCommand
      }
    }
  }

  /**
   * Broadcasts the playlist that has just been expanded
   *
   * @param playlist the playlist that was just expanded
   */
  private void broadcastPlaylistExpanded(Playlist playlist) {

    Intent intent = new Intent();

    intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);

    // The expanded playlist replaces the static current playlist, and only its id travels in the
    // intent.
    currentPlaylist = playlist;

    intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Broadcasts the fact that a playlist has been loaded, or not
   *
   * @param playlist the loaded playlist; otherwise null if not loaded
   * @param filename the loaded filename
   */
  private void broadcastPlaylistLoaded(Playlist playlist,
                                       String filename) {

    // A null playlist means the load failed or the file was stale, so the not-loaded broadcast
    // carries the current status to tell which.
    if (playlist != null) {

      Intent intent = new Intent();

      intent.setAction(BROADCAST_PLAYLIST_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);

      // Only a successful load replaces the current playlist.
      currentPlaylist = playlist;

      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

      broadcastManager.sendBroadcast(intent);

    } else {

      Intent intent = new Intent();

      intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_STATUS, status.name());
      intent.putExtra(EXTRA_FILENAME, filename);

      broadcastManager.sendBroadcast(intent);
    }
  }

  /**
   * Sets the cancelled flag, and tells the playlist loader to stop as well
   */
  @Override
  public int onStartCommand(Intent intent,
                            int flags,
                            int startId) {

    // Runs on the main thread before the intent is queued, which lets a cancel reach a load or
    // expansion already running on the worker thread.
    if (intent != null) {

      final String action = intent.getAction();

      if (ACTION_CANCEL.equals(action)) {

        cancelled = true;

        if (playlistLoader != null) {

          // Setting the loader's state directly marks it cancelled, which loadPlaylist then sees
          // through isCancelled.
          playlistLoader.state = PlaylistLoader.LoadState.CANCELLED;
        }

        if (playlistExpander != null) {

          playlistExpander.cancel();
        }

        stopSelf();
      }
    }

    // Every intent, including a cancel, still goes to the worker queue; onHandleIntent does
    // nothing for a cancel.
    return super.onStartCommand(intent, flags, startId);
  }
}
