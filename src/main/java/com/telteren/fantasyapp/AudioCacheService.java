/*
 * Runs an Android service that keeps one current AudioCacheMap, chosen by a key, mapping remote
 * audio URIs to local files. It turns requests into work for other services: FileDownloader for
 * downloads, AudioCacheLoader and AudioCacheSaver for cache files, and AudioCacheUpdater for
 * downloads whose cache is no longer current. Four inner receivers, registered in onCreate, take
 * their local-broadcast replies. They update the cache, the pending-download set and the
 * savingFile and loadingFile guards, then rebroadcast outcomes as AudioCache actions. Status
 * changes stamp lastChangeTime, which saveIfChanged compares with lastSaveTime, and
 * activeDownloads keeps one foreground notification up until the last counted download ends. A
 * static registry maps keys to caches so loaded, saved and switched caches can be found by name.
 */
package com.telteren.fantasyapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements CacheStatusListener {
    /**
     * Process-wide registry of caches by key, shared by every instance of the service.
     * registerCache creates it on first use, so it stays null until then and getCache returns null
     * meanwhile. startSaver registers a map here under its file name before starting the saver,
     * and switchCache and mergeAndDelete look caches up here by key.
     */
    private static Map<String, AudioCacheMap> caches;
    /**
     * Key of the cache held in cache. Empty means none is selected yet, which makes selectCache
     * adopt the new key with merging. download tags each FileDownloader request with it, and the
     * downloader receiver compares replies against it.
     */
    private String currentKey = "";
    /**
     * Key to load once the running save ends. Each of the saver receiver's three outcomes starts
     * it and clears it, and startLoader clears it when it starts that key itself.
     */
    private String pendingLoad = "";
    /**
     * Created once by getNotificationBuilder and reused, so each build carries whatever text and
     * progress were last set on it.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Source URIs of downloads in flight, kept null instead of empty by addPending and
     * removePending. While a URI is here, download returns true at once without starting another
     * request.
     */
    private Set<String> pendingDownloads;
    /**
     * Count of downloads that raised the foreground notification. onDownloadFinished lowers it and
     * leaves the foreground state when it reaches zero.
     */
    private int activeDownloads;
    /**
     * Epoch millis of the last status change or cache load, compared with lastSaveTime to decide
     * whether a save is due.
     */
    private long lastChangeTime;
    /**
     * Epoch millis at which the saver last confirmed a save of savingFile; only the SAVED reply
     * moves it.
     */
    private long lastSaveTime;
    /**
     * Delete callback given to each cache this service creates or adopts. It turns the cache's
     * delete result into a DELETED or ERROR local broadcast.
     */
    private AudioCacheMap.DeleteCallback deleteCallback = new AudioCacheMap.DeleteCallback() {
        @Override
        public void onFileDeleted(String fromUri, String path, boolean result) {
            if (result) {
                broadcastDeleted(fromUri, path);
            } else {
                // On failure, path is formatted into the error text.
                broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Field initializers run in order, so deleteCallback above is already set here.
     * statusCallback, declared below, is attached in onCreate instead.
     */
    private AudioCacheMap cache = new AudioCacheMap(defaultCacheSize(), deleteCallback);
    /**
     * Optional second listener, called after the local broadcast for each status change when it is
     * non-null.
     */
    private CacheStatusListener.StatusCallback externalStatusCallback;
    /**
     * Status callback attached to the current cache. It marks the cache changed, broadcasts
     * STATUS_CHANGE and forwards to externalStatusCallback. It uses localBroadcastManager, which
     * onCreate assigns, so a cache must not report status before onCreate runs.
     */
    private CacheStatusListener.StatusCallback statusCallback = new CacheStatusListener.StatusCallback() {
        @Override
        public void onStatusChanged(String fromUri, CacheItem.Status status) {
            // Any status change counts as unsaved, so saveIfChanged and ONLY_IF_CHANGED saves will
            // write the cache.
            lastChangeTime = System.currentTimeMillis();
            // Broadcast the status change.
            Intent intent = new Intent();
            intent.setAction("com.telteren.fantasyapp.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status travels as its enum name string.
            intent.putExtra("com.telteren.fantasyapp.extra.STATUS", status.name());
            intent.putExtra("com.telteren.fantasyapp.extra.FILE", fromUri);
            localBroadcastManager.sendBroadcast(intent);
            // Notify any listener we have about this event.
            if (externalStatusCallback != null) {
                externalStatusCallback.onStatusChanged(fromUri, status);
            }
        }
    };
    private NotificationManager notificationManager;
    private FileDownloaderReceiver downloaderReceiver;
    /**
     * Name of the cache file a save is running for, or empty. startSaver ignores another request
     * for the same name until a saver reply clears it.
     */
    private String savingFile;
    private AudioCacheSaverReceiver saverReceiver;
    /**
     * Name of the cache file a plain load is running for, or empty. startLoader ignores a second
     * request for the same name until a loader reply clears it.
     */
    private String loadingFile;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Assigned in onCreate; every broadcast helper and receiver registration goes through it.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Size passed to each AudioCacheMap this service creates.
     */
    static int defaultCacheSize() {
        return 1024;
    }

    /**
     * Each call counts one more active download. startForeground with the same id reuses one
     * notification, so concurrent downloads share it.
     */
    private void showForegroundNotification(Notification notification) {
        activeDownloads++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Starts AudioCacheUpdater as a foreground service to mark fromUri as downloaded to toPath in
     * the cache saved under filename. Replies come to AudioCacheUpdaterReceiver with fromUri as
     * KEY. Nothing happens if any of the three strings is null or empty.
     */
    private void sendSetDownloaded(String filename, String fromUri, String toPath, Intent srcIntent) {
        if (filename != null && !filename.isEmpty() && fromUri != null && !fromUri.isEmpty() && toPath != null && !toPath.isEmpty()) {
            Intent intent = new Intent("com.telteren.fantasyapp.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                    getApplicationContext(), AudioCacheUpdater.class);
            if (srcIntent != null) {
                // Source extras are copied first, so the three explicit extras below replace any
                // copied values with the same names.
                intent.putExtras(srcIntent.getExtras());
            }
            intent.putExtra("com.telteren.fantasyapp.extra.AUDIO_CACHE_FILENAME", filename);
            intent.putExtra("com.telteren.fantasyapp.extra.KEY", fromUri);
            intent.putExtra("com.telteren.fantasyapp.extra.PATH", toPath);
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * A null c removes the key instead, and a null or empty key is ignored. A new entry replaces
     * an earlier one under the same key.
     */
    public static void registerCache(String key, AudioCacheMap c) {
        if (key != null && key.length() > 0) {
            if (caches == null) {
                caches = new ConcurrentHashMap<>();
            }
            if (caches != null) {
                if (c != null) {
                    caches.put(key, c);
                } else {
                    caches.remove(key);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty key, before the registry exists, or for an unknown key.
     */
    public static AudioCacheMap getCache(String key) {
        AudioCacheMap c = null;
        if (key != null && key.length() > 0 && caches != null) {
            c = caches.get(key);
        }
        return c;
    }

    /**
     * Persists notfound_<key> as true in the AudioCacheService preferences. mergeCache reads it
     * and then no longer asks the loader to merge that key. apply writes to disk asynchronously.
     */
    private static void markNotFound(Context context, String key) {
        if (key != null && key.length() > 0) {
            SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + key, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Returns the part after the last '/', or, only when there is no '/', the part after the last
     * backslash. Examples: /data/audio/song.mp3 gives song.mp3, dir\b.ogg gives b.ogg, a/b\c gives
     * b\c, track stays track, and null gives an empty string.
     */
    static String fileNameOf(String filePath) {
        if (filePath == null) {
            return "";
        }
        String filename = filePath;
        int pos = filePath.lastIndexOf('/');
        if (pos < 0) {
            pos = filePath.lastIndexOf('\\');
        }
        if (pos >= 0) {
            filename = filePath.substring(pos + 1);
        }
        return filename;
    }

    /**
     * Starts AudioCacheSaver for map under the name toSaveFile. The intent carries only the name,
     * so the map is registered under it first. A request for the name already being saved, an
     * empty name or a null map does nothing.
     */
    private void startSaver(String toSaveFile, AudioCacheMap map) {
        if (toSaveFile != null && toSaveFile.length() > 0 && map != null && !toSaveFile.equals(savingFile)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            AudioCacheService.registerCache(toSaveFile, map);
            intent.putExtra("com.telteren.fantasyapp.extra.FILENAME", toSaveFile);
            // Set before the saver starts, so a repeat request for this name is dropped until the
            // saver receiver resets it to empty.
            savingFile = toSaveFile;
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Makes toLoad the current key. If nothing is registered under it, a new empty cache is
     * registered and made current at once and a load is started; the later LOADED reply for this
     * key calls back here with save true. If a map is registered, that map takes this service's
     * callbacks and becomes current, and when save is true it first gets the previous cache
     * through merge. Example: selectCache(B) before B is loaded gives an interim empty cache, and
     * a download queued meanwhile lands there. When LOADED finds a different map under B,
     * map.merge receives the interim cache before the loaded map becomes current.
     */
    private void switchCache(String toLoad, boolean save) {
        AudioCacheMap map = getCache(toLoad);
        if (map == null) {
            cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), deleteCallback);
            cache.statusCallback = statusCallback;
            // Registered before loading, so a later switchCache or getCache for this key finds
            // this cache rather than creating another.
            AudioCacheService.registerCache(toLoad, cache);
            startLoader(toLoad);
        } else {
            map.deleteCallback = deleteCallback;
            map.statusCallback = statusCallback;
            // We are switching caches, so load the new cache contents while keeping
            // in the new one the already downloaded files.
            if (save && cache != null && map != cache) {
                map.merge(cache);
            }
            cache = map;
        }
        // On the load path this names a cache that stays empty until the LOADED reply arrives.
        currentKey = toLoad;
    }

    /**
     * Handles a LOADED reply for a load started with MERGE_AND_DELETE. The map loaded under
     * toMerge gets the previous cache through merge, becomes current and is registered under
     * currentKey. Then toMerge's file is deleted, the key is marked not found and its registry
     * entry is removed. Returns false, and the caller broadcasts nothing, when toMerge is empty,
     * is the current key, or has no registered map.
     */
    private boolean mergeAndDelete(String toMerge) {
        if (toMerge != null && toMerge.length() > 0 && !toMerge.equals(currentKey)) {
            AudioCacheMap map = getCache(toMerge);
            if (map != null) {
                // Merge new cache data into the current one.
                if (map != null) {
                    map.deleteCallback = deleteCallback;
                    map.statusCallback = statusCallback;
                    if (map != cache && cache != null) {
                        map.merge(cache);
                    }
                    cache = map;
                    AudioCacheService.registerCache(currentKey, cache);
                }
                // Delete the file.
                File file = getFileStreamPath(toMerge);
                String path = file.getAbsolutePath();
                if (file.exists()) {
                    // Deletion runs on a FileDeleteTask; the merge above does not wait for it.
                    FileDeleteTask deleteTask = new FileDeleteTask(new AudioCacheServiceFileDeleteCallback(this, path));
                    deleteTask.execute(path);
                }
                // Create an entry in preferences to avoid trying to reload the cache
                // if not found.
                AudioCacheService.markNotFound(this, toMerge);
                // If caches has an entry with toMerge as key, remove it. 
                if (toMerge != null && toMerge.length() > 0 && caches != null) {
                    // Only the toMerge key is dropped; the adopted map stays registered under
                    // currentKey.
                    caches.remove(toMerge);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the current cache under toSave, which can differ from currentKey when SAVE_CACHE
     * carries an explicit FILENAME.
     */
    private void saveCache(String toSave) {
        startSaver(toSave, cache);
    }

    /**
     * Starts AudioCacheLoader with plain startService unless a load of the same name is running.
     * loadingFile stays set until a LOADED, CANCELLED, FILE_NOT_FOUND or ERROR reply for that
     * plain load clears it. A matching pendingLoad is cleared because this start serves it.
     */
    final void startLoader(String toLoad) {
        if (toLoad != null && toLoad.length() > 0 && !toLoad.equals(loadingFile)) {
            Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
            intent.putExtra("com.telteren.fantasyapp.extra.FILENAME", toLoad);
            loadingFile = toLoad;
            startService(intent);
            if (toLoad.equals(pendingLoad)) {
                pendingLoad = "";
            }
        }
    }

    /**
     * Saves the current cache under currentKey only if a status change or load was recorded after
     * the last confirmed save; with an empty currentKey, startSaver does nothing. Runs when the
     * last counted download ends and in onDestroy.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            System.currentTimeMillis();
            startSaver(currentKey, cache);
        }
    }

    // AudioCacheBroadcasters

    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        // Sent when download finds the entry marked downloaded and its file still present; TO_PATH
        // is that existing file.
        intent.setAction("com.telteren.fantasyapp.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.extra.FROM_URI", fromUri);
        intent.putExtra("com.telteren.fantasyapp.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        // Sent when FileDownloader reports that a download for this cache has begun.
        intent.setAction("com.telteren.fantasyapp.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.extra.FROM_URI", fromUri);
        intent.putExtra("com.telteren.fantasyapp.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        // Sent for downloads into the current cache, and also from AudioCacheUpdaterReceiver after
        // the updater replies SAVED for another cache's download.
        intent.setAction("com.telteren.fantasyapp.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.extra.FROM_URI", fromUri);
        intent.putExtra("com.telteren.fantasyapp.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        // Sent by both delete paths, with the removed file's path as TO_PATH.
        intent.setAction("com.telteren.fantasyapp.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.extra.FROM_URI", fromUri);
        intent.putExtra("com.telteren.fantasyapp.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        // Sent only after the saver confirms the file named by savingFile.
        intent.setAction("com.telteren.fantasyapp.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.telteren.fantasyapp.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.telteren.fantasyapp.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the same ERROR action as the other error helpers, with an empty FILE and no
     * ERROR_MESSAGE.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.telteren.fantasyapp.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String file) {
        Intent intent = new Intent();
        intent.setAction("com.telteren.fantasyapp.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.extra.FILE", file);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Receivers can tell this ERROR apart from the other ERROR broadcasts by its ERROR_MESSAGE
     * extra.
     */
    final void broadcastErrorMessage(String fileFromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.telteren.fantasyapp.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.telteren.fantasyapp.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.telteren.fantasyapp.extra.FILE", fileFromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    // Helpers and misc methods    

    private boolean hasUnsavedChanges() {
        // The change must be strictly later. With both at 0 nothing is unsaved, and a change
        // stamped in the same millisecond as the confirmed save counts as saved: change 1000 with
        // save 1000 gives false, while change 1001 gives true.
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Uses channel id audio_cache, which onCreate creates on API 26 and later. Because the builder
     * is shared and download resets only the content text, a progress bar set by an earlier
     * PROGRESS reply stays in the next built notification.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Sets the set back to null once it is empty, keeping null as the empty state.
     */
    private void removePending(String fromUri) {
        if (pendingDownloads != null) {
            pendingDownloads.remove(fromUri);
            if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
            }
        }
    }

    /**
     * Adding a URI that is already present changes nothing, so the DOWNLOADING reply re-adding it
     * has no effect.
     */
    private void addPending(String fromUri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(fromUri);
    }

    /**
     * False for a null URI or when nothing is pending.
     */
    final boolean isPending(String fromUri) {
        return pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri);
    }

    /**
     * Called once for each ended download that this service counted. When the count drops to zero
     * or below, it is reset to 0 so extra calls cannot push it negative. Then the cache is saved
     * if changed, and stopForeground(true) removes the notification.
     */
    private void onDownloadFinished() {
        activeDownloads--;
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    // AudioCacheService actions

    public final void setProgress(String fromUri, int progressBytes) {
        if (cache != null) {
            cache.setProgress(fromUri, progressBytes);
        }
    }

    public final void setProgress(String fromUri, int progressBytes, CacheItem.Status status) {
        if (cache != null) {
            cache.setProgress(fromUri, progressBytes, status);
        }
    }

    public final void setStatus(String fromUri, CacheItem.Status status) {
        if (cache != null) {
            cache.setStatus(fromUri, status);
        }
    }

    public final void setDownloaded(String fromUri, boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(fromUri, downloaded);
        }
    }

    /**
     * Downloads without overwrite or autoplay.
     */
    public final boolean download(String fromUri) {
        return download(fromUri, false, false, null);
    }

    /**
     * Returns true when the URI is already pending, when its file is already on disk (status READY
     * plus ALREADY_IN_CACHE), or when a new download was started. Returns false for a null or
     * empty URI, a null cache, or when a download is needed but NetworkUtils reports no network.
     * Example: an entry marked downloaded whose file was removed outside the cache sets
     * downloadNeeded and is fetched again.
     */
    public final boolean download(String fromUri, boolean overwrite, boolean play, PendingIntent playIntent) {
        if (isPending(fromUri)) {
            return true;
        }
        boolean result = false;
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            // With overwrite set, the on-disk check below is skipped and a download is requested
            // whenever the device is online.
            boolean downloadNeeded = overwrite;
            if (!downloadNeeded) {
                if (cache.isDownloaded(fromUri)) {
                    String filePath = cache.getPath(fromUri);
                    File file = new File(filePath);
                    if (file.exists()) {
                        downloadNeeded = false;
                        cache.setStatus(fromUri, CacheItem.Status.READY);
                        broadcastAlreadyInCache(fromUri, filePath);
                        result = true;
                    } else {
                        downloadNeeded = true;
                    }
                } else {
                    downloadNeeded = true;
                }
            }
            if (downloadNeeded && NetworkUtils.isOnline()) {
                // The foreground notification is shown and counted only for a queued download, so
                // a cached file or an offline device leaves the count as it was.
                Notification notification = getNotificationBuilder()
                        .setContentText("")
                        .build();
                showForegroundNotification(notification);
                // Signal that downloading is active for the item.
                cache.setStatus(fromUri, CacheItem.Status.QUEUED);
                // Ensure the cache directory exists
                new File(cache.getDirectory()).mkdirs();
                // Find a suitable filename for the cache.
                String outputFilename = cache.createFilename(fromUri);
                // The name is stored before the intent is built, because getPath below must return
                // the new location for TO_PATH.
                cache.setFilename(fromUri, outputFilename);
                // Start the FileDownloader to download the file.
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.telteren.fantasyapp.extra.FROM_URI", fromUri);
                intent.putExtra("com.telteren.fantasyapp.extra.TO_PATH", cache.getPath(fromUri));
                intent.putExtra("com.telteren.fantasyapp.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.telteren.fantasyapp.extra.AUTOPLAY", play);
                // Tags the request with the current key; replies whose tag no longer matches
                // currentKey are treated as belonging to another cache.
                intent.putExtra("com.telteren.fantasyapp.extra.AUDIO_CACHE_FILENAME", currentKey);
                intent.putExtra("com.telteren.fantasyapp.extra.TIMESTAMP", System.currentTimeMillis());
                if (playIntent != null) {
                    intent.putExtra("com.telteren.fantasyapp.extra.AUTOPLAY_INTENT", playIntent);
                }
                intent.putExtra("com.telteren.fantasyapp.extra.OVERWRITE", false);
                ArrayList<String> unacceptableContentTypes = new ArrayList<String>();
                unacceptableContentTypes.add("text/html");
                intent.putStringArrayListExtra("com.telteren.fantasyapp.extra.UNACCEPTABLE_MIME_TYPES", unacceptableContentTypes);
                startService(intent);
                // Marked pending only after the request starts. The foreground count was already
                // raised above, and a completion reply for this URI lowers it.
                addPending(fromUri);
                result = true;
            }
        }
        return result;
    }

    /**
     * Asks AudioCacheLoader to load the cache file toMerge with MERGE_AND_DELETE set, so its
     * LOADED reply runs mergeAndDelete. Skipped for the current key or a key marked notfound_ in
     * preferences. Unlike startLoader it does not set loadingFile, so each call starts its own
     * load. toMerge must not be null.
     */
    public final void mergeCache(String toMerge) {
        if (toMerge.length() > 0) {
            boolean notFound = false;
            if (toMerge.length() > 0) {
                SharedPreferences playlistPreferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (playlistPreferences != null) {
                    notFound = playlistPreferences.getBoolean("notfound_" + toMerge, false);
                }
            }
            if (!notFound && !toMerge.equals(currentKey)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.telteren.fantasyapp.extra.FILENAME", toMerge);
                intent.putExtra("com.telteren.fantasyapp.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Returns false without acting when cache is null, the URI is null or empty, there is no
     * network, or the entry is not marked downloaded. Otherwise it returns true at once, before
     * the asynchronous delete ends, and also when the stored path is empty. A file that is already
     * gone just resets the entry to not downloaded and READY, with no broadcast.
     */
    public final boolean deleteFile(String fromUri) {
        if (cache != null && fromUri != null && fromUri.length() > 0 && NetworkUtils.isOnline() && cache.isDownloaded(fromUri)) {
            final String path = cache.getPath(fromUri);
            if (path != null && path.length() > 0) {
                File file = new File(path);
                if (file.exists()) {
                    FileDeleteTask deleteTask = new FileDeleteTask(new FileDeleteTask.FileDeleteCallback() {
                        @Override
                        public void onDeleted(boolean result) {
                            // Runs when the task finishes and reads the cache field at that
                            // moment, so after a switch in the meantime it updates whichever cache
                            // is then current.
                            if (result) {
                                cache.setDownloaded(fromUri, false);
                                cache.setStatus(fromUri, CacheItem.Status.READY);
                                broadcastDeleted(fromUri, path);
                            } else {
                                broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    });
                    deleteTask.execute(path);
                } else {
                    cache.setDownloaded(fromUri, false);
                    cache.setStatus(fromUri, CacheItem.Status.READY);
                }

            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The argument is used as the source URI and sent as FROM_URI. A cancel is requested only for
     * an entry that is QUEUED or DOWNLOADING; status and counts change later, in the downloader
     * receiver's CANCELLED branch.
     */
    public final void cancelDownload(String filename) {
        if (cache != null && filename != null && filename.length() > 0) {
            CacheItem.Status status = cache.getStatus(filename);
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.telteren.fantasyapp.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.telteren.fantasyapp.extra.FROM_URI", filename);
                intent.putExtra("com.telteren.fantasyapp.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.telteren.fantasyapp.extra.AUDIO_CACHE_FILENAME", currentKey);
                startService(intent);
            }
        }
    }

    /**
     * Makes fromUri the current key, and the same key does nothing. With no current key, the new
     * cache is adopted with merging. Otherwise the outgoing cache is registered and a save of it
     * is started, then the switch runs without merging. fromUri must not be null.
     */
    public final void selectCache(String fromUri) {
        if (fromUri.length() > 0) {
            if (cache != null) {
                if (fromUri.equals(currentKey)) {
                    return;
                }
                if (currentKey == null || currentKey.length() <= 0) {
                    switchCache(fromUri, true);
                    return;
                }
                // The outgoing cache stays registered under its key, so selecting it again later
                // reuses it through getCache without reloading.
                AudioCacheService.registerCache(currentKey, cache);
                saveCache(currentKey);
            }
            switchCache(fromUri, false);
        }
    }

    public final String getCacheDirectory() {
        return cache != null ? cache.getDirectory() : "";
    }

    /**
     * These readers return an empty string, false or CacheItem.empty() once cache is null after
     * onDestroy.
     */
    public final CacheItem getItem(String fromUri) {
        return cache != null ? cache.getItem(fromUri) : CacheItem.empty();
    }

    public final boolean contains(String fromUri) {
        return cache != null ? cache.contains(fromUri) : false;
    }

    public final boolean isDownloaded(String fromUri) {
        return cache != null ? cache.isDownloaded(fromUri) : false;
    }

    public final String getPath(String fromUri) {
        return cache != null ? cache.getPath(fromUri) : "";
    }

    public final String getFilename(String fromUri) {
        return cache != null ? cache.getFilename(fromUri) : "";
    }

    /**
     * Handles FileDownloader replies. A reply applies to the current cache when it was tagged with
     * currentKey or the URI is in the current cache. A DOWNLOADED reply tagged with another key is
     * also forwarded through sendSetDownloaded, so that key's cache file is updated.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String previousFilename = intent.getStringExtra("com.telteren.fantasyapp.extra.AUDIO_CACHE_FILENAME");
            // Example: a download started under key A finishes after B was selected. isCurrent is
            // false, B is updated only if it contains the URI, and A is updated through
            // AudioCacheUpdater. A reply with no tag is never current.
            boolean isCurrent = previousFilename != null && previousFilename.equals(currentKey);
            if ("com.telteren.fantasyapp.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.telteren.fantasyapp.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrent || cache.contains(fromUri))) {
                    String toPath = intent.getStringExtra("com.telteren.fantasyapp.extra.TO_PATH");
                    cache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);
                    // Marks the URI pending so repeat download calls return early while it runs.
                    addPending(fromUri);
                    broadcastDownloading(fromUri, toPath);
                }
            }
            if ("com.telteren.fantasyapp.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.telteren.fantasyapp.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isCurrent || cache.contains(fromUri)) {
                        String toPath = intent.getStringExtra("com.telteren.fantasyapp.extra.TO_PATH");
                        cache.setDownloaded(fromUri, true);
                        cache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);
                        // Autoplay here requires the reply to apply to the current cache; the same
                        // extras are also copied into any updater request below.
                        if (intent.getBooleanExtra("com.telteren.fantasyapp.extra.AUTOPLAY", false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.telteren.fantasyapp.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // ignore
                                }
                            }
                        }
                        // Read before removePending, which would make isPending false. Only
                        // downloads tagged current or still pending lower the foreground count.
                        boolean finished = isCurrent || isPending(fromUri);
                        removePending(fromUri);
                        broadcastDownloaded(fromUri, toPath);
                        if (finished) {
                            onDownloadFinished();
                        }
                    }
                    // Runs whether or not the current cache held the URI, so the cache that
                    // requested the download is updated.
                    if (!isCurrent) {
                        String toPath = intent.getStringExtra("com.telteren.fantasyapp.extra.TO_PATH");
                        sendSetDownloaded(previousFilename, fromUri, toPath, intent);
                    }
                }
                return;
            }
            if ("com.telteren.fantasyapp.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.telteren.fantasyapp.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrent || cache.contains(fromUri))) {
                    long progressBytes = intent.getLongExtra("com.telteren.fantasyapp.extra.PROGRESS_BYTES", 0L);
                    long totalBytes = intent.getLongExtra("com.telteren.fantasyapp.extra.TOTAL_BYTES", 0L);
                    String toPath = intent.getStringExtra("com.telteren.fantasyapp.extra.TO_PATH");
                    // Shows the file name as content text; for example, TO_PATH /files/audio/a.mp3
                    // shows a.mp3.
                    String filename = toPath != null ? AudioCacheService.fileNameOf(toPath) : "";
                    Notification notification = getNotificationBuilder()
                            .setContentText(filename)
                            .setProgress((int) totalBytes, (int) progressBytes, false)
                            .build();
                    // Same id as startForeground, so the foreground notification is updated in
                    // place.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
                return;
            }
            if ("com.telteren.fantasyapp.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.telteren.fantasyapp.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrent || cache.contains(fromUri))) {
                    // Cancelled downloads lower the foreground count only if they were tagged
                    // current or are still pending.
                    cache.setStatus(fromUri, CacheItem.Status.CANCELLED);
                    if (isCurrent || isPending(fromUri)) {
                        removePending(fromUri);
                        onDownloadFinished();
                    }
                }
                return;
            }
            if ("com.telteren.fantasyapp.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.telteren.fantasyapp.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isCurrent || cache.contains(fromUri))) {
                    // With no message, the generic ERROR is sent, and its FILE is empty.
                    cache.setStatus(fromUri, CacheItem.Status.ERROR);
                    String errorMessage = intent.getStringExtra("com.telteren.fantasyapp.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        broadcastErrorMessage(fromUri, errorMessage);
                    } else {
                        broadcastError();
                    }
                    if (isCurrent || isPending(fromUri)) {
                        removePending(fromUri);
                        onDownloadFinished();
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver replies for savingFile only and ignores replies for other names.
     * Each of SAVED, CANCELLED and ERROR clears savingFile and starts any pendingLoad. Only SAVED
     * moves lastSaveTime, so after a cancel or error hasUnsavedChanges stays true.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telteren.fantasyapp.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.telteren.fantasyapp.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    // Stamped at confirmation rather than when the save began, so a change
                    // recorded while the save ran also counts as saved. Example: a change at 1002
                    // during a save confirmed at 1005 gives lastSaveTime 1005, and
                    // hasUnsavedChanges is false.
                    lastSaveTime = System.currentTimeMillis();
                    broadcastSaved(filename);
                    savingFile = "";
                    if (pendingLoad != null && pendingLoad.length() > 0) {
                        startLoader(pendingLoad);
                        // startLoader clears pendingLoad itself when it starts that key. Clearing
                        // it here also covers the case where startLoader skipped because that key
                        // was already loading.
                        pendingLoad = "";
                    }
                }
                return;
            }
            if ("com.telteren.fantasyapp.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.telteren.fantasyapp.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    broadcastCancelled(filename);
                    savingFile = "";
                    if (pendingLoad != null && pendingLoad.length() > 0) {
                        startLoader(pendingLoad);
                        pendingLoad = "";
                    }
                }
                return;
            }
            if ("com.telteren.fantasyapp.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.telteren.fantasyapp.extra.FILENAME");
                if (filename != null && filename.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    if (pendingLoad != null && pendingLoad.length() > 0) {
                        startLoader(pendingLoad);
                        pendingLoad = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader replies. A LOADED merge reply runs mergeAndDelete, a LOADED reply
     * for currentKey adopts the loaded map through switchCache with merging, and a LOADED reply
     * for any other key only ends loadingFile. A FILE_NOT_FOUND merge reply marks the key not
     * found; other not-found and error replies matter only for the name in loadingFile.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telteren.fantasyapp.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.telteren.fantasyapp.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("com.telteren.fantasyapp.extra.MERGE_AND_DELETE", false)) {
                        if (mergeAndDelete(filename)) {
                            // Counts as a change, so the merged cache is written by the next
                            // saveIfChanged.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else if (filename.equals(currentKey)) {
                        // Here getCache finds the map registered for this key, and merge is passed
                        // the interim cache created when the load started, with any entries
                        // recorded in it during the load.
                        switchCache(filename, true);
                        if (filename.equals(pendingLoad)) {
                            pendingLoad = "";
                        }
                        // Loading counts as a change, so the adopted cache is saved by the next
                        // saveIfChanged.
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        loadingFile = "";
                    } else if (filename.equals(loadingFile)) {
                        // Dropped, but the load has ended, so the key can be loaded again.
                        loadingFile = "";
                    }
                }
                return;
            }
            if ("com.telteren.fantasyapp.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.telteren.fantasyapp.extra.FILENAME");
                if (filename != null && filename.equals(loadingFile)) {
                    broadcastCancelled(filename);
                    loadingFile = "";
                }
                return;
            }
            if ("com.telteren.fantasyapp.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.telteren.fantasyapp.extra.FILENAME");
                // Merge loads only mark the key so mergeCache does not retry it; they never set
                // loadingFile.
                if (intent.getBooleanExtra("com.telteren.fantasyapp.extra.MERGE_AND_DELETE", false)) {
                    AudioCacheService.markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
                return;
            }
            if ("com.telteren.fantasyapp.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.telteren.fantasyapp.extra.FILENAME");
                // Errors on merge loads are ignored; a plain load of loadingFile reports a generic
                // ERROR and ends.
                if (!intent.getBooleanExtra("com.telteren.fantasyapp.extra.MERGE_AND_DELETE", false)) {
                    if (filename != null && filename.equals(loadingFile)) {
                        broadcastError();
                        loadingFile = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater replies, which carry the source URI in KEY. SAVED fires autoplay
     * if requested and broadcasts DOWNLOADED. SAVED, CANCELLED and ERROR each lower the foreground
     * count only for a URI still pending, so a download already counted down in the downloader
     * receiver is not counted twice.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telteren.fantasyapp.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.telteren.fantasyapp.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.telteren.fantasyapp.extra.PATH");
                    if (intent.getBooleanExtra("com.telteren.fantasyapp.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.telteren.fantasyapp.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // ignore
                            }
                        }
                    }
                    if (isPending(key)) {
                        removePending(key);
                        broadcastDownloaded(key, path);
                        onDownloadFinished();
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
                return;
            }
            if ("com.telteren.fantasyapp.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.telteren.fantasyapp.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key)) {
                    removePending(key);
                    onDownloadFinished();
                }
                return;
            }
            if ("com.telteren.fantasyapp.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.telteren.fantasyapp.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        removePending(key);
                        onDownloadFinished();
                    }
                }
            }
        }
    }

    /**
     * Each bind gets a new ServiceBinder holding this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioCacheService>(this);
    }

    /**
     * Returning true makes the system call onRebind when clients bind again after all have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Must run before the service handles anything. It sets up the broadcast manager and
     * notification channel, gives the cache its status callback, and registers the four receivers
     * that carry replies from the downloader, saver, loader and updater.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. audio_cache is created at low importance, hidden on the
        // lock screen, with no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Replaces the cache when it is missing or is the AudioCacheMap.EMPTY instance.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), deleteCallback);
        }
        cache.statusCallback = statusCallback;

        // Create the FileDownloader receiver.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.telteren.fantasyapp.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.telteren.fantasyapp.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.telteren.fantasyapp.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.telteren.fantasyapp.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.telteren.fantasyapp.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }
        // Create the AudioCacheSaver receiver.
        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.telteren.fantasyapp.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.telteren.fantasyapp.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.telteren.fantasyapp.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                // Reset on registration so no stale name blocks the first save.
                savingFile = "";
            }
        }
        // Create the AudioCacheLoader receiver
        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.telteren.fantasyapp.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.telteren.fantasyapp.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.telteren.fantasyapp.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.telteren.fantasyapp.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                // Reset on registration so no stale name blocks the first load.
                loadingFile = "";
            }
        }
        // Create the AudioCacheUpdater receiver
        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.telteren.fantasyapp.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.telteren.fantasyapp.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.telteren.fantasyapp.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    /**
     * Dispatches started-service actions; the intent and its action must not be null. SAVE_CACHE
     * and LOAD_CACHE fall back to currentKey when FILENAME is missing or empty. For example, no
     * FILENAME with currentKey list1 saves list1, while both empty reaches startSaver or
     * startLoader with an empty name and does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.telteren.fantasyapp.AudioCache.action.START")) {
            // Ignore
        } else if (action.equals("com.telteren.fantasyapp.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.telteren.fantasyapp.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && (currentKey != null && currentKey.length() > 0)) {
                filename = currentKey;
            }
            // Save only the cache if an unsaved change was detected.
            boolean onlyIfChanged = intent.getBooleanExtra("com.telteren.fantasyapp.extra.ONLY_IF_CHANGED", false);
            // Without ONLY_IF_CHANGED, the save runs whether or not anything changed.
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCache(filename);
            }
        } else if (action.equals("com.telteren.fantasyapp.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.telteren.fantasyapp.extra.FILENAME");
            if ((filename == null || filename.length() == 0) && (currentKey != null && currentKey.length() > 0)) {
                filename = currentKey;
            }
            startLoader(filename);
        } else if (action.equals("com.telteren.fantasyapp.AudioCache.action.SET_ITEM")) {
            // Nothing to do.
        } else if (action.equals("com.telteren.fantasyapp.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.telteren.fantasyapp.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.telteren.fantasyapp.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.telteren.fantasyapp.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.telteren.fantasyapp.extra.AUTOPLAY_INTENT");
            download(fromUri, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.telteren.fantasyapp.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.telteren.fantasyapp.extra.FROM_URI");
            deleteFile(fromUri);
        }
        // START_NOT_STICKY: after the process is killed, the system does not restart the service
        // on its own, so no restart delivers a null intent here.
        return START_NOT_STICKY;
    }

    /**
     * Receivers are unregistered first, so no reply reaches the service while it shuts down, and
     * the save started by saveIfChanged gets no SAVED handling here. Callbacks are then detached
     * and cache is set to null, after which the setters do nothing and the readers return neutral
     * values.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Runs after savingFile was reset above, so a save of currentKey starts even if one for
        // that name was already running.
        saveIfChanged();
        if (cache != null) {
            cache.statusCallback = null;
            cache.deleteCallback = null;
        }
        cache = null;
        super.onDestroy();
    }

    /**
     * Only defers to the base class; removing the task neither stops nor saves anything here.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Only defers to the base class.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
