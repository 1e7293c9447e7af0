package com.player.callback;

import android.view.Surface;

class SurfaceTextureAttacher implements ReadyListener {
    /**
     * This class will attach the surface texture generate by the engine to the mediaplayer
     * when ready.
     */
    final IjkMediaPlayerPlane owner;

    SurfaceTextureAttacher(IjkMediaPlayerPlane owner) {
        this.owner = owner;
    }

    @Override
    synchronized public void onReady() {
        owner.frameAvailable = false;
        owner.surfaceTexture = owner.createSurfaceTexture();
        if (owner.player != null) {
            owner.player.setSurface(new Surface(owner.surfaceTexture));
        }
    }
}
