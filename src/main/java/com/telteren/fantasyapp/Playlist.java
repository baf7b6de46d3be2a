/*
 * Holds a playlist as four parallel per-track arrays plus the fields of PlaylistMetadata, and
 * offers two builders. PlaylistLoader writes a Playlist to a private app file and reads it back,
 * tracking progress in a volatile state that another thread may set to CANCELLED. PlaylistExpander
 * appends tracks once and builds a Playlist that receives its metadata. The file holds only the
 * id, the name, the saved time and the arrays, so metadata does not survive a save and load.
 */
package com.telteren.fantasyapp;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A playlist: its id and name, and four parallel arrays, one entry of each per track.
 */
public class Playlist extends PlaylistMetadata {

    final String id;
    final String name;
    /**
     * Index i of each array belongs to track i. size() counts files alone, so all four arrays must
     * have that length or getItem throws ArrayIndexOutOfBoundsException.
     */
    final String[] files;
    final String[] titles;
    final String[] descriptions;
    final String[] trackTypes;

    /**
     * The arrays are stored as given, not copied, so later changes to them by the caller show in
     * the playlist.
     */
    Playlist(String id, String name, String[] files, String[] titles, String[] descriptions,
            String[] trackTypes) {
        this.id = id;
        this.name = name;
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
    }

    int size() {
        return files.length;
    }

    AudioItem getItem(int position) {
        return new AudioItem(files[position], titles[position], descriptions[position],
                trackTypes[position]);
    }

    /**
     * Reads and writes a playlist file in the app's files folder: a format tag, the id, the name,
     * the saved time and the four arrays. A missing file throws FileNotFoundException.
     */
    static class PlaylistLoader {

        enum LoadState { IDLE, LOADING, LOADED, SAVING, SAVED, CANCELLED, ERROR }

        /**
         * Written first by save and checked first by load; any other leading int marks a file of
         * another format.
         */
        private static final int FORMAT = 0x504c5331;

        /**
         * Package-visible and volatile, so another thread can read it or set CANCELLED directly;
         * load and save change it only through setState.
         */
        volatile LoadState state = LoadState.IDLE;

        /**
         * The time the loaded file was saved, in wall-clock millis.
         */
        long age;

        /**
         * Set by the saving constructor or by a load that reads all four arrays; after the
         * no-argument constructor it stays null until then.
         */
        private Playlist playlist;

        PlaylistLoader() {
        }

        PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * A file of another format leaves the state ERROR without throwing. A cancel seen between
         * the arrays stops the load and keeps the state CANCELLED.
         */
        void load(Context context, String filename) throws IOException {
            // openFileInput runs before the try, so a missing file throws with the state left at
            // LOADING rather than ERROR.
            setState(LoadState.LOADING);
            DataInputStream in = new DataInputStream(
                    new BufferedInputStream(context.openFileInput(filename)));
            try {
                if (in.readInt() != FORMAT) {
                    setState(LoadState.ERROR);
                    return;
                }
                String id = in.readUTF();
                String name = in.readUTF();
                long savedAt = in.readLong();
                // Filled in the order save writes them: files, titles, descriptions, trackTypes.
                String[][] arrays = new String[4][];
                for (int a = 0; a < arrays.length; a++) {
                    // Checked once before each of the four arrays; a cancel that comes while an
                    // array's strings are read is seen only at the next array.
                    if (isCancelled()) {
                        return;
                    }
                    arrays[a] = new String[in.readInt()];
                    for (int i = 0; i < arrays[a].length; i++) {
                        arrays[a][i] = in.readUTF();
                    }
                }
                // A cancel after the last check still lets age and playlist be set, but setState
                // below keeps the state CANCELLED.
                age = savedAt;
                playlist = new Playlist(id, name, arrays[0], arrays[1], arrays[2], arrays[3]);
                setState(LoadState.LOADED);
            } catch (IOException e) {
                // Read errors, including EOFException on a truncated file, set ERROR and are
                // rethrown to the caller.
                setState(LoadState.ERROR);
                throw e;
            } finally {
                // Also closes the stream on the format and cancel returns.
                in.close();
            }
        }

        /**
         * The context is not read; the result is the constructor's playlist or the last fully read
         * one, and null if neither exists.
         */
        Playlist build(Context context) {
            return playlist;
        }

        void save(Context context, String filename) throws IOException {
            setState(LoadState.SAVING);
            // MODE_PRIVATE replaces any earlier file of that name.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    context.openFileOutput(filename, Context.MODE_PRIVATE)));
            try {
                out.writeInt(FORMAT);
                out.writeUTF(playlist.id);
                out.writeUTF(playlist.name);
                // The time of the save, not of the playlist's creation; load puts it in age.
                out.writeLong(System.currentTimeMillis());
                // The order must match the arrays[0..3] order that load uses.
                for (String[] array : new String[][] { playlist.files, playlist.titles,
                        playlist.descriptions, playlist.trackTypes }) {
                    out.writeInt(array.length);
                    for (String value : array) {
                        // writeUTF throws UTFDataFormatException, an IOException, for a string
                        // longer than 65535 bytes in modified UTF-8, which ends in ERROR.
                        out.writeUTF(value);
                    }
                }
                setState(LoadState.SAVED);
            } catch (IOException e) {
                setState(LoadState.ERROR);
                throw e;
            } finally {
                out.close();
            }
        }

        /**
         * A cancel, set from another thread, is never overwritten.
         */
        private synchronized void setState(LoadState value) {
            // For example, a load that finishes after a cancel calls setState(LOADED) and leaves
            // the state CANCELLED.
            if (state != LoadState.CANCELLED) {
                state = value;
            }
        }

        boolean isLoading() {
            return state == LoadState.LOADING;
        }

        boolean isSaving() {
            return state == LoadState.SAVING;
        }

        boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        boolean hasError() {
            return state == LoadState.ERROR;
        }
    }

    /**
     * Builds a playlist from the arrays and metadata it carries over, with the tracks of expand
     * appended.
     */
    static class PlaylistExpander extends PlaylistMetadata {

        private enum State { PENDING, EXPANDING, EXPANDED, CANCELLED }

        /**
         * Volatile so a cancel from another thread is seen by expand and build.
         */
        private volatile State state = State.PENDING;

        private final String id;
        String name;

        /**
         * Empty to start, so the first concat yields a copy of the arrays passed to expand: 0 plus
         * 3 files gives 3.
         */
        String[] files = new String[0];
        String[] titles = new String[0];
        String[] descriptions = new String[0];
        String[] trackTypes = new String[0];

        PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Works only from PENDING; any later call returns this unchanged, so every track must come
         * in one call. All four arrays must be non-null, as concat reads their lengths.
         */
        PlaylistExpander expand(String[] moreFiles, String[] moreTitles, String[] moreDescriptions,
                String[] moreTrackTypes) {
            if (state == State.PENDING) {
                state = State.EXPANDING;
                files = concat(files, moreFiles);
                titles = concat(titles, moreTitles);
                descriptions = concat(descriptions, moreDescriptions);
                trackTypes = concat(trackTypes, moreTrackTypes);
                // Checked again so a cancel made while the arrays were joined is not overwritten
                // by EXPANDED; build then returns null.
                if (state == State.EXPANDING) {
                    state = State.EXPANDED;
                }
            }
            return this;
        }

        /**
         * Returns null unless expand finished uncancelled.
         */
        Playlist build() {
            // PENDING, EXPANDING and CANCELLED all give null.
            if (state != State.EXPANDED) {
                return null;
            }
            Playlist playlist = new Playlist(id, name, files, titles, descriptions, trackTypes);
            // Copies the metadata fields set on this expander into the new playlist.
            carryOverTo(playlist);
            return playlist;
        }

        private static String[] concat(String[] first, String[] second) {
            String[] result = new String[first.length + second.length];
            System.arraycopy(first, 0, result, 0, first.length);
            System.arraycopy(second, 0, result, first.length, second.length);
            return result;
        }

        boolean isExpanding() {
            return state == State.EXPANDING;
        }

        boolean isPending() {
            return state == State.PENDING;
        }

        void cancel() {
            state = State.CANCELLED;
        }

        boolean isCancelled() {
            return state == State.CANCELLED;
        }
    }
}

/**
 * Metadata of a playlist that the playlist managers' expanders carry over to the playlist they
 * build. The playlist file keeps none of it.
 */
class PlaylistMetadata {

    String description;
    String artist;
    String album;
    String artwork;
    String subtitle;
    String category;
    String author;
    String genre;
    String publisher;
    String url;
    String cover;
    String tags;
    String options;
    String settings;
    String attributes;
    String metadata;
    String date;
    String version;
    String thumbnail;
    String imageUrl;
    String source;
    String flags;
    String creator;
    String info;
    String annotation;
    String image;
    String coverImage;
    String copyright;
    String coverArt;
    String modified;

    /**
     * Copies every field by reference; a field added to the class is carried over only once it is
     * added here too.
     */
    void carryOverTo(PlaylistMetadata to) {
        to.description = description;
        to.artist = artist;
        to.album = album;
        to.artwork = artwork;
        to.subtitle = subtitle;
        to.category = category;
        to.author = author;
        to.genre = genre;
        to.publisher = publisher;
        to.url = url;
        to.cover = cover;
        to.tags = tags;
        to.options = options;
        to.settings = settings;
        to.attributes = attributes;
        to.metadata = metadata;
        to.date = date;
        to.version = version;
        to.thumbnail = thumbnail;
        to.imageUrl = imageUrl;
        to.source = source;
        to.flags = flags;
        to.creator = creator;
        to.info = info;
        to.annotation = annotation;
        to.image = image;
        to.coverImage = coverImage;
        to.copyright = copyright;
        to.coverArt = coverArt;
        to.modified = modified;
    }
}
