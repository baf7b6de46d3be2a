/*
 * An immutable pair of a track's source URI and the local path it was saved to.
 */
package com.telteren.fantasyapp;

/**
 * A finished download: the URI of a track and the cached file it is in.
 */
final class Download {
    final String fromUri;
    final String path;

    Download(String fromUri, String path) {
        this.fromUri = fromUri;
        this.path = path;
    }
}
