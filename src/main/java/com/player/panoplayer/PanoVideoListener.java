package com.player.panoplayer;

import com.player.panorama.PanoPlayer;

/**
 * Video events of the player as the video player screen takes them.
 */
public interface PanoVideoListener {
    void onPrepared();

    /** The video size is known, so its frames can be shown. */
    void onVideoReady();

    void onStatusChanged(PanoPlayer.VideoStatus status);

    void updateProgress(int current, int buffered, int max);

    void onPlayerError(PanoPlayer.ErrorStatus error, String message);
}
