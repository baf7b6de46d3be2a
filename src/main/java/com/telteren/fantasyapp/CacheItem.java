/*
 * A mutable cache entry: file name, download status, bytes received and whether the file is
 * complete.
 */
package com.telteren.fantasyapp;

/**
 * One entry of the audio cache: the file a URI is cached in, and the state of its download.
 */
public final class CacheItem {

    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    String filename = "";
    Status status = Status.READY;
    int progressBytes;
    boolean downloaded;

    static CacheItem empty() {
        return new CacheItem();
    }

    /**
     * A field-by-field copy, so the copy can be changed without touching this item.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.filename = filename;
        item.status = status;
        item.progressBytes = progressBytes;
        item.downloaded = downloaded;
        return item;
    }
}
