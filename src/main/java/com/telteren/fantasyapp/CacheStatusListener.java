/*
 * Declares the callback through which cache status changes for a URI are reported.
 */
package com.telteren.fantasyapp;

/**
 * Something that follows the status of cache items.
 */
public interface CacheStatusListener {

    interface StatusCallback {
        void onStatusChanged(String fromUri, CacheItem.Status status);
    }
}
