/*
 * Extends the panorama player with a colour-filter pass. Each frame, the panorama draws first,
 * then runnables queued from other threads run on the GL thread, then the shared
 * ColorFilterProgram draws. Every renderer installed through setRenderer gets the filter as its
 * render listener, which is how the filter receives its program and attribute locations.
 * resetPlayback hands out that filter so callers can change its settings.
 */
package com.player.panorama.filter;

import android.annotation.TargetApi;
import android.content.Context;

import com.player.panorama.PanoPlayer;
import com.player.render.BaseRenderer;
import com.player.renderer.PanoPlayerSurfaceView;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(11)
public class FilterGLRenderer extends PanoPlayer {
    public static final int NO_TEXTURE = -1;
    private static final String TAG3 = FilterGLRenderer.class.getSimpleName();
    /**
     * Set to NO_TEXTURE at construction and not changed in this class, so filter.draw skips
     * binding a texture of its own.
     */
    private int videoTexture;

    /**
     * Public monitor; any threads waiting on it are woken after each surface size change.
     */
    public final Object frameLock = new Object();
    private final Queue<Runnable> pendingTasks2 = new LinkedList<>();
    private ColorFilterProgram filter = new ColorFilterProgram();

    public FilterGLRenderer(PanoPlayerSurfaceView playerView, Context context) {
        super(playerView, context);
        this.videoTexture = -1;
    }

    public ColorFilterProgram resetPlayback() {
        return this.filter;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        if (this.filter == null) {
        }
    }

    @Override
    public void setRenderer(BaseRenderer program) {
        super.setRenderer(program);
        if (this.filter != null) {
            // Lets the new program report its handles to the filter through the RenderCallback
            // methods.
            program.setRenderListener(this.filter);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        if (this.filter != null) {
            synchronized (this.frameLock) {
                this.frameLock.notifyAll();
            }
        }
    }

    @Override
    protected void renderFrame() {
        super.renderFrame();
    }

    @Override
    public void onDrawFrame(GL10 gl2) {
        super.onDrawFrame(gl2);
        if (this.filter != null) {
            synchronized (this.pendingTasks2) {
                while (!this.pendingTasks2.isEmpty()) {
                    // Runs before the filter draws, so queued GL work shows up in the same frame.
                    this.pendingTasks2.poll().run();
                }
            }
            this.filter.draw(this.videoTexture);
        }
    }

    public void queueRunnable(Runnable runnable) {
        // When there is no filter, the runnable is dropped rather than queued.
        if (this.filter != null) {
            synchronized (this.pendingTasks2) {
                this.pendingTasks2.add(runnable);
            }
        }
    }
}
