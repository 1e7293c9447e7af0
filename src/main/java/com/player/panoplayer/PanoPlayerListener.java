package com.player.panoplayer;

import com.player.data.model.PanoData;
import com.player.panorama.PanoPlayer;

/**
 * Scene events of the player as the video player screen takes them. PanoPlayer delivers them on
 * the main thread.
 */
public interface PanoPlayerListener {
    /** A scene is being loaded. */
    void onBufferStart();

    /** The scene's picture or video is shown. */
    void onPlayerIdle();

    void onPanoramaLoaded(PanoData pano);

    void onPanoramaUnloaded(PanoData pano);

    void onPanoError(PanoPlayer.PlayError error);
}
