package com.telteren.fantasyapp;

final class AudioplayerActivity$16 implements TrackLoader.TrackLoadListener {
    
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(final PlaybackTrack track) {
        AudioplayerActivity.access$3300(owner, item, track);
    }

    @Override
    public final void onError(final String message, int errorCode) {
        // Only error codes -3 and -1 keep the message on the owner; every other code is dropped.
        if (errorCode == -3 || errorCode == -1) {
            owner.errorMessage = message;
        }
    }
}
