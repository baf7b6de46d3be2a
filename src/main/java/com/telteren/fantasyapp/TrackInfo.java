/*
 * Reads an audio file's tags with mp3agic, taking the ID3v2 tag over ID3v1, either directly with
 * exceptions or on an AsyncTask that reports to an InfoCallback or a failure Runnable on the main
 * thread.
 */
package com.telteren.fantasyapp;

import android.os.AsyncTask;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.IOException;

/**
 * The tags of an audio file.
 */
final class TrackInfo {
    String title;
    String artist;
    String album;
    String genre;
    String year;
    String comment;

    /**
     * Reads the tags of the file at path, ID3v2 before ID3v1; null when it has neither.
     */
    static TrackInfo read(String path) throws IOException {
        Mp3File file;
        try {
            file = new Mp3File(path);
        } catch (InvalidDataException | UnsupportedTagException e) {
            // Parse failures of the library become IOException, so callers deal with one checked
            // type.
            throw new IOException(e);
        }
        // An ID3v2 tag is an ID3v1 too, with the same fields.
        ID3v1 tag = file.hasId3v2Tag() ? file.getId3v2Tag() : file.hasId3v1Tag() ? file.getId3v1Tag() : null;
        if (tag == null) {
            // A file without tags is not an error: the result is null, and the async form hands
            // that null to the callback, not to onFailure.
            return null;
        }
        TrackInfo info = new TrackInfo();
        info.title = tag.getTitle();
        info.artist = tag.getArtist();
        info.album = tag.getAlbum();
        info.genre = tag.getGenreDescription();
        info.year = tag.getYear();
        info.comment = tag.getComment();
        return info;
    }

    /**
     * Reads off the main thread; hands the result to callback, or runs onFailure, on it.
     */
    static void read(final String path, final InfoCallback callback, final Runnable onFailure) {
        new AsyncTask<Void, Void, TrackInfo>() {
            // Needed because a file without tags and a failed read both end with a null result.
            private boolean failed;

            @Override
            protected TrackInfo doInBackground(Void... none) {
                try {
                    return read(path);
                } catch (IOException | RuntimeException e) {
                    failed = true;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(TrackInfo info) {
                if (failed) {
                    onFailure.run();
                } else {
                    callback.onTrackInfo(info);
                }
            }
        }.execute();
    }
}
