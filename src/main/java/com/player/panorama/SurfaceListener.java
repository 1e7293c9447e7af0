/*
 * Callbacks for a SurfaceView being created, resized, destroyed and updated, with the new width
 * and height passed on resize.
 */
package com.player.panorama;

import android.view.SurfaceView;

public interface SurfaceListener {
    void onSurfaceCreated(SurfaceView surface);

    void onSurfaceChanged(SurfaceView surface, int width, int height);

    void onSurfaceDestroyed(SurfaceView surface);

    void onSurfaceUpdated(SurfaceView surface);
}
