/*
 * Carries the service and the deleted path into the FileDeleteTask callback that mergeAndDelete
 * passes when deleting a merged cache file.
 */
package com.telteren.fantasyapp;

final class AudioCacheServiceFileDeleteCallback implements FileDeleteTask.FileDeleteCallback {

    final AudioCacheService service;
    final String path;

    AudioCacheServiceFileDeleteCallback(AudioCacheService service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public void onDeleted(boolean result) {
    }
}
