/*
 * Single-method callback that receives each GLRenderer.PlayEvent that is reported.
 */
package com.player.callback;

import com.player.panorama.GLRenderer;

public interface SceneListener {
    void onSceneEvent(GLRenderer.PlayEvent event);
}
