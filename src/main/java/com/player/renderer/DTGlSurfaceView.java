package com.player.renderer;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The platform GL surface the player draws on by default.
 */
public class DTGlSurfaceView extends GLSurfaceView {

    public DTGlSurfaceView(Context context) {
        super(context);
    }
}
