/*
 * Keeps one CacheItem per source URI in an access-ordered LinkedHashMap that evicts past a fixed
 * capacity; each item holds the cached file's name, its download status, its byte progress and a
 * downloaded flag. Methods that touch items lock the map. Status callbacks fire after the lock is
 * released, while the delete callback fires inside the insertion that caused the eviction. writeTo
 * and readFrom store the map in the binary form that the cache file services share, and readFrom
 * always sizes the map with AudioCacheService.defaultCacheSize().
 */
package com.telteren.fantasyapp;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: which URI is cached in which file of the cache directory, and how its download
 * stands. Holds at most capacity items; the least recently used one is dropped beyond that, and
 * its file deleted.
 */
public class AudioCacheMap {

    public interface DeleteCallback {
        void onFileDeleted(String fromUri, String path, boolean result);
    }

    /**
     * With capacity 0, every insertion at once evicts the entry it just added, so this map stays
     * empty and its getters return their defaults ("", READY, false).
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Leading int of the serialized form; readFrom rejects any stream that does not start with it.
     */
    private static final int FORMAT = 0x41434d31;

    /**
     * Set from outside the class. It is copied into a local before use, so a concurrent change
     * cannot null it between the check and the call.
     */
    volatile CacheStatusListener.StatusCallback statusCallback;

    volatile DeleteCallback deleteCallback;

    private final Map<String, CacheItem> items;

    public AudioCacheMap(final int capacity, DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
        // The third argument true orders entries by access, so every get, including those in
        // getFilename, getStatus and isDownloaded, marks an item as recently used and protects it
        // from eviction.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Runs after each put that adds a key. With capacity 2 holding A and then B, a put
                // of C removes A, unless A was accessed after B.
                if (size() <= capacity) {
                    return false;
                }
                // Only items marked downloaded have a file on disk; any other item is dropped
                // without touching the file system. The callback learns whether File.delete
                // succeeded.
                if (eldest.getValue().downloaded) {
                    String path = pathOf(eldest.getValue());
                    boolean deleted = new File(path).delete();
                    DeleteCallback callback = AudioCacheMap.this.deleteCallback;
                    if (callback != null) {
                        callback.onFileDeleted(eldest.getKey(), path, deleted);
                    }
                }
                return true;
            }
        };
    }

    /**
     * Takes over the downloaded items of other that this map does not hold as downloaded.
     */
    synchronized void merge(AudioCacheMap other) {
        // Iterates a copy taken under other's lock. What gets stored is that copy, not other's own
        // object, and each put may evict this map's least recently used item.
        for (Map.Entry<String, CacheItem> entry : other.snapshot().entrySet()) {
            CacheItem mine = items.get(entry.getKey());
            if (entry.getValue().downloaded && (mine == null || !mine.downloaded)) {
                items.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Each item is copied, so writeTo and merge work on a stable view and writeTo does its I/O
     * without holding the lock.
     */
    private synchronized Map<String, CacheItem> snapshot() {
        Map<String, CacheItem> copy = new LinkedHashMap<>();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    /**
     * Creates a blank CacheItem on first use. Callers hold the lock, and the put may evict another
     * item.
     */
    private CacheItem item(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            items.put(fromUri, item);
        }
        return item;
    }

    /**
     * The last part of the URI's path, numbered where another item or file has that name.
     */
    synchronized String createFilename(String fromUri) {
        // For example, if fileNameOf gives song.mp3?x=1, the query is cut off to leave song.mp3;
        // if another URI's item or an existing file already uses that name, song-1.mp3, song-2.mp3
        // and so on are tried in turn.
        String name = AudioCacheService.fileNameOf(fromUri);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (name.isEmpty()) {
            name = "track";
        }
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a leading dot in the base, so .hidden becomes .hidden-1 rather
        // than -1.hidden.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        String candidate = name;
        for (int n = 1; isTaken(fromUri, candidate); n++) {
            candidate = base + "-" + n + extension;
        }
        return candidate;
    }

    /**
     * The URI's own item never counts as a clash, but any existing file of that name in the cache
     * directory does.
     */
    private boolean isTaken(String fromUri, String filename) {
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            if (!entry.getKey().equals(fromUri) && entry.getValue().filename.equals(filename)) {
                return true;
            }
        }
        return new File(getDirectory(), filename).exists();
    }

    synchronized void setFilename(String fromUri, String filename) {
        item(fromUri).filename = filename;
    }

    synchronized String getFilename(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item.filename : "";
    }

    synchronized String getPath(String fromUri) {
        CacheItem item = items.get(fromUri);
        // An item can exist without a filename, for example when only its status or progress was
        // set, so an empty name also gives "" rather than the bare directory.
        return item != null && !item.filename.isEmpty() ? pathOf(item) : "";
    }

    private String pathOf(CacheItem item) {
        return getDirectory() + "/" + item.filename;
    }

    /**
     * The app's own folder on the external storage, which needs no permission.
     */
    String getDirectory() {
        // Recomputed on every call from the external storage root, for example
        // <root>/Android/data/com.telteren.fantasyapp/cache/audio.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/"
                + AudioCacheMap.class.getPackage().getName() + "/cache/audio").getAbsolutePath();
    }

    void setStatus(String fromUri, CacheItem.Status status) {
        boolean changed;
        synchronized (this) {
            CacheItem item = item(fromUri);
            // The callback fires only when the status really changed, and only after the lock is
            // released.
            changed = item.status != status;
            item.status = status;
        }
        CacheStatusListener.StatusCallback callback = statusCallback;
        if (changed && callback != null) {
            callback.onStatusChanged(fromUri, status);
        }
    }

    synchronized CacheItem.Status getStatus(String fromUri) {
        CacheItem item = items.get(fromUri);
        // An unknown URI reports READY without creating an item.
        return item != null ? item.status : CacheItem.Status.READY;
    }

    synchronized void setProgress(String fromUri, int progressBytes) {
        item(fromUri).progressBytes = progressBytes;
    }

    void setProgress(String fromUri, int progressBytes, CacheItem.Status status) {
        // These are two separately locked steps, so a reader may see the new progress before the
        // new status.
        setProgress(fromUri, progressBytes);
        setStatus(fromUri, status);
    }

    synchronized void setDownloaded(String fromUri, boolean downloaded) {
        item(fromUri).downloaded = downloaded;
    }

    synchronized boolean isDownloaded(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null && item.downloaded;
    }

    synchronized CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item.copy() : CacheItem.empty();
    }

    synchronized boolean contains(String fromUri) {
        // A null URI gives false instead of being looked up.
        return fromUri != null && items.containsKey(fromUri);
    }

    /**
     * The file that AudioCacheSaver, AudioCacheLoader and AudioCacheUpdater share.
     */
    void writeTo(DataOutputStream out) throws IOException {
        Map<String, CacheItem> copy = snapshot();
        // The layout is the format int, the entry count, then for each entry the key, filename and
        // status name as modified UTF-8, the progress as an int and the downloaded flag. readFrom
        // must read them in exactly this order. writeUTF throws an IOException for any string over
        // 65535 encoded bytes.
        out.writeInt(FORMAT);
        out.writeInt(copy.size());
        for (Map.Entry<String, CacheItem> entry : copy.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.filename);
            out.writeUTF(item.status.name());
            out.writeInt(item.progressBytes);
            out.writeBoolean(item.downloaded);
        }
    }

    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        if (in.readInt() != FORMAT) {
            throw new IOException("not an audio cache file");
        }
        // Entries are replayed in their saved order. If there are more entries than the default
        // capacity, the earliest ones are evicted while reading and their files are deleted if
        // they are marked downloaded; no delete callback is set here.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        // A zero or negative count gives an empty map.
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = map.item(in.readUTF());
            item.filename = in.readUTF();
            // valueOf throws IllegalArgumentException for a name that CacheItem.Status does not
            // define.
            item.status = CacheItem.Status.valueOf(in.readUTF());
            item.progressBytes = in.readInt();
            item.downloaded = in.readBoolean();
        }
        return map;
    }
}
