/*
 * Immutable holder for one playlist track's file, title, description and type strings, set once in
 * the constructor.
 */
package com.telteren.fantasyapp;

/**
 * One track of the playlist: one entry of each of the playlist's four arrays.
 */
final class AudioItem {
    final String file;
    final String title;
    final String description;
    final String type;

    AudioItem(String file, String title, String description, String type) {
        this.file = file;
        this.title = title;
        this.description = description;
        this.type = type;
    }
}
