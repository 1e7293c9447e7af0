/*
 * Scene lifecycle callbacks that PanoPlayer delivers on the main thread through posted runnables.
 */
package com.player.panorama;

import com.player.data.model.PanoData;

public interface PanoListener {
    void onEnter(PanoData pano);
    void onLeave(PanoData pano);
    void onLoading();
    void onLoaded();
    void onPlayError(PanoPlayer.PlayError error);
}
