/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast named with the action prefix. Each step
 * records a PlaylistStatus both in a volatile field and in private SharedPreferences, so the
 * static helpers can read progress from any context without holding the service. The static
 * currentPlaylist links the operations: a successful load or expand stores its result there, and
 * later EXPAND and SAVE intents read it as their source. CANCEL is handled in onStartCommand on
 * the main thread, where it flags the running loader or expander and stops the service.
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

public class Audioplayer_1611820323_13aea85a13_PlaylistManager extends IntentService {

  /**
   * Obtained in onCreate; every broadcast helper sends through it, so results stay inside this
   * app's process.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * These fields are volatile because onStartCommand and onDestroy read and write them on the main
   * thread while onHandleIntent runs on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander builder;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set by a CANCEL intent; LOAD checks it after loading, and EXPAND checks it before building.
   */
  private volatile boolean cancelled;

  /**
   * Static, so every instance shares it; the setter and the loaded and expanded broadcasts write
   * it, and EXPAND and SAVE read it as their source.
   */
  private static Playlist currentPlaylist;

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Actions and broadcast names are this prefix plus a suffix such as action.LOAD or
   * broadcast.ERROR; extras use a separate fixed key prefix.
   */
  public static String getActionPrefix() {
    return "com.telteren.fantasyapp.Audioplayer_1611820323_13aea85a13.PlaylistManager.";
  }

  /**
   * Sends broadcast.ERROR with the current status name, so receivers can tell which stage failed,
   * for example ERROR_SAVING or CANCELLED_EXPANDING; filename and playlist id are added only when
   * non-null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) broadcastIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null) broadcastIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  public Audioplayer_1611820323_13aea85a13_PlaylistManager() {
    super("Audioplayer_1611820323_13aea85a13_PlaylistManager");
  }

  /**
   * Reads the stored status rather than the field, so it works from any component that has a
   * context; returns UNKNOWN when nothing is stored, and a stored string that names no constant
   * makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {

    PlaylistStatus st = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611820323_13aea85a13.PlaylistManager", MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      st = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return st;

  }

  /**
   * Updates the field first and then stores the value, which keeps the in-memory status in step
   * with what readStatus returns.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void saveStatus(String key, PlaylistStatus s) {

    SharedPreferences prefs = getSharedPreferences("com.telteren.fantasyapp.Audioplayer_1611820323_13aea85a13.PlaylistManager", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putString(key, s.name());
        // commit writes synchronously, so the new status is stored before the caller goes on to
        // broadcast.
        ed.commit();
      }
    }
  }

  /**
   * This check and the next two read only the stored status, so they reflect the last value
   * written by setStatus.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {

    PlaylistStatus st = readStatus(context);
    return (st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING);

  }

  static boolean isSavingOrExpanding(ContextWrapper context) {

    PlaylistStatus st = readStatus(context);
    return (st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING);

  }

  static boolean isExpanding(ContextWrapper context) {

    PlaylistStatus st = readStatus(context);
    return (st == PlaylistStatus.EXPANDING);

  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {

    // Skips the loader while status is SAVING, so a save still running at destroy time is not
    // flagged; a load in progress is marked CANCELLED.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
      loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    }

    // A pending or running expansion is cancelled when the service is destroyed.
    if (builder != null && (builder.isPending() || builder.isExpanding())) {
      builder.cancel();
    }

    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    final String action = intent != null ? intent.getAction() : null;
    if ((getActionPrefix() + "action.CANCEL").equals(action)) {

      // Runs on the main thread, so the flag and the loader or builder state can change while the
      // worker is still inside load or expand; onHandleIntent checks them after those calls
      // return.
      cancelled = true;

      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }

      if (builder != null) {
        builder.cancel();
      }

      // stopSelf ends the service, which also runs onDestroy's cancellation; the intent is still
      // passed to super.onStartCommand below.
      stopSelf();

    }

    return super.onStartCommand(intent, flags, startId);

  }

  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {

      final String action = intent.getAction();
      if ((getActionPrefix() + "action.LOAD").equals(action)) {

        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME");
        // A positive default applies when the extra is absent; createLoadIntent passes 0, which
        // loadPlaylist treats as no age limit.
        long maxAge = intent.getLongExtra("com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        Playlist playlist = null;
        // An empty or missing filename fails at once with ERROR_LOADING, and no loader is created.
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          playlist = loadPlaylist(filename, maxAge);
          // Cancellation is checked after loading and takes priority over any result: a cancelled
          // run reports CANCELLED_LOADING through broadcast.ERROR instead of a loaded broadcast.
          if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            broadcastPlaylistLoaded(playlist, filename);
          } else {
            // status holds the reason set by loadPlaylist (NOT_FOUND, STALE or ERROR_LOADING).
            broadcastPlaylistNotLoaded(status, filename);
          }
        }

      } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {

        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = null;
        // Read into a local once, so the whole expansion works on one playlist even if
        // currentPlaylist is replaced meanwhile.
        final Playlist source = currentPlaylist;

        if (source == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        } else {

          // Absent resource ids default to 0, which names no resource, so getStringArray below
          // would throw Resources.NotFoundException.
          final int filesResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILES_RES_ID", 0);
          final int titleResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int descResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypesResId = intent.getIntExtra("com.telteren.fantasyapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          final String filename = intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME");

          // A save follows only when the extra is true and filename is not empty; a null filename
          // passes this test, and savePlaylist then reports ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.telteren.fantasyapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          // A cancel that arrived before expansion skips building entirely and returns.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, source.id);
            return;
          } else if (source != null) {
            Resources res = getResources();
            if (res != null) {
              // The expander is stored in the field before expand runs, so a CANCEL on the main
              // thread can reach it mid-expansion.
              builder = new Playlist.PlaylistExpander(source.id, source.name);
              if (builder != null) {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titleResId);
                String[] descriptions = res.getStringArray(descResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                // Metadata is copied from the source, while the tracks come from the four resource
                // arrays.
                builder.description = source.description;
                builder.category = source.category;
                builder.author = source.author;
                builder.coverImage = source.coverImage;
                playlist = builder.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }

          // Checked after expand, so a cancel during expansion reports CANCELLED_EXPANDING even if
          // a playlist was built.
          if ((builder != null) && builder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, source.id);
          } else if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist.
            AudioService.onPlaylistExpanded(playlist);
            broadcastPlaylistExpanded(playlist);
            // Saving after the broadcast moves the status on to SAVING and then to SAVED or
            // ERROR_SAVING, so once this finishes the stored status no longer reads EXPANDED.
            if (saveAfterExpanding) {
              savePlaylist(playlist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, source.id);
          }
        }

      } else if ((getActionPrefix() + "action.SAVE").equals(action)) {

        setStatus(PlaylistStatus.SAVING);
        // Saves whichever playlist was last loaded, expanded or set; a null one ends in
        // ERROR_SAVING inside savePlaylist.
        final Playlist source = currentPlaylist;
        final String filename = intent.getStringExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME");
        savePlaylist(source, filename);

      } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {

        // Cancellation is handled in onStartCommand.

      }

    }

  }

  /**
   * Returns the built playlist only when the load succeeded, was not cancelled and is fresh;
   * otherwise it returns null with the reason left in status (ERROR_LOADING, STALE or NOT_FOUND),
   * and a cancelled load sets no new status here.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {

    Playlist playlist = null;
    // Assigned to the field before load starts, so onStartCommand and onDestroy can mark it
    // cancelled.
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {

        // The time is taken before loading, so age is measured from when the request began.
        long then = System.currentTimeMillis();

        loader.load(this, filename);
        if (loader.hasError()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        if (!loader.isCancelled() && !loader.hasError()) {
          // For example, then = 5,000,000 and loader.age = 4,000,000 give age 1,000,000, which is
          // FRESH with maxAge 86,400,000 but STALE with maxAge 500,000; a loader.age later than
          // then gives a negative age, also STALE, and maxAge 0 skips the test.
          long age = then - loader.age;
          if (maxAge > 0 && (age < 0 || age > maxAge)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = loader.build(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before any broadcast, and only about a fresh playlist.
            AudioService.onPlaylistLoaded(playlist);
          }
        }

      } catch (FileNotFoundException fnfe) {
        // FileNotFoundException is caught ahead of IOException, its superclass, so a missing file
        // gives NOT_FOUND rather than ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;

  }

  private void savePlaylist(Playlist source, String filename) {

    // A null source or a null or empty filename fails with ERROR_SAVING and an error broadcast.
    if (source == null || filename == null || "".equals(filename)) {

      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);

    } else {

      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader field with one wrapping the source; onDestroy leaves it alone while
      // status is SAVING.
      loader = new Playlist.PlaylistLoader(source);
      if (loader != null) {

        try {
          loader.save(this, filename);
          // SAVED is set only after save returns without an IOException.
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
        } catch (IOException ioe) {
          ioe.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }

      }
    }
  }

  private void broadcastPlaylistLoaded(Playlist playlist, String filename) {

    if (playlist != null) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // Storing the playlist here makes it the source for later EXPAND and SAVE intents, and the
      // assignment happens before receivers are told.
      currentPlaylist = playlist;
      broadcastIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
      broadcastIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      broadcastManager.sendBroadcast(broadcastIntent);
    }

  }

  private void broadcastPlaylistExpanded(Playlist playlist) {

    if (playlist != null) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      // As with a load, the expanded playlist replaces currentPlaylist before the broadcast goes
      // out.
      currentPlaylist = playlist;
      broadcastIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      broadcastManager.sendBroadcast(broadcastIntent);
    }

  }

  private void broadcastPlaylistSaved(String filename) {

    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(broadcastIntent);

  }

  /**
   * The status extra carries the failure reason, so receivers can tell NOT_FOUND, STALE and
   * ERROR_LOADING apart.
   */
  private void broadcastPlaylistNotLoaded(PlaylistStatus status, String filename) {

    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.STATUS", status.name());
    broadcastIntent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(broadcastIntent);

  }

  /**
   * Builds an explicit intent for this service; MAX_AGE 0 disables the staleness check, so a file
   * that loads without error is accepted at any age.
   */
  static Intent createLoadIntent(Context context, String filename) {

    Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1611820323_13aea85a13_PlaylistManager.class);
    intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.telteren.fantasyapp.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;

  }
}
