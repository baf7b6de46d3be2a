/*
 * Single-method callback through which the async TrackInfo.read hands over the tags it read.
 */
package com.telteren.fantasyapp;

/**
 * Receives, on the main thread, the tags read from a track's file; null when it has none.
 */
interface InfoCallback {
    void onTrackInfo(TrackInfo info);
}
