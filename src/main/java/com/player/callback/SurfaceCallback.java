/*
 * Tracks the view surface for its owner. Surface creation and changes store the holder.
 * Destruction clears the holder, pauses playback and drops any pending frame.
 */
package com.player.callback;

import android.util.Log;
import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
    private static final String TAG = "IjkMediaPlayerPlane";

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged ");
        this.owner.surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated ");
        this.owner.surfaceHolder = holder;
        if (this.owner.canResume()) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed ");
        this.owner.surfaceHolder = null;
        // pause also clears wantPlaying, so renderFrame stops forcing texture updates after the
        // surface is gone.
        this.owner.pause();
        this.owner.frameAvailable = false;
    }

    /**
     * Constructor
     *
     * @param owner the owner
     */
    SurfaceCallback(IjkMediaPlayerPlane owner) {
        this.owner = owner;
    }

    final IjkMediaPlayerPlane owner;
}
