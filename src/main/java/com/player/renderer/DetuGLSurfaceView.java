/*
 * Drives a GLSurfaceView.Renderer from its own thread on EGL14 instead of the platform GL thread.
 * surfaceCreated starts a RenderThread only when the renderer and both factories are set. That
 * thread creates the display, config, context and window surface, then calls onSurfaceChanged on
 * size changes and onDrawFrame without pause. surfaceDestroyed stops the thread and waits for it,
 * and the thread then tears down EGL in the reverse order.
 */
package com.player.renderer;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A GL surface on EGL14 whose context and window surface come from replaceable factories, so that
 * a subclass can share its context with an encoder surface. A render thread draws continuously
 * between surfaceCreated and surfaceDestroyed.
 */
public class DetuGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = DetuGLSurfaceView.class.getSimpleName();

    public interface EglContextFactory {
        EGLContext createContext(EGLDisplay display, EGLConfig config);

        void destroyContext(EGLDisplay display, EGLContext context);
    }

    public interface EglSurfaceFactory {
        EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow);

        void destroySurface(EGLDisplay display, EGLSurface surface);
    }

    private EglContextFactory contextFactory;
    private EglSurfaceFactory surfaceFactory;
    private GLSurfaceView.Renderer renderer;
    private RenderThread renderThread;

    public DetuGLSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public DetuGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setEGLContextFactory(EglContextFactory factory) {
        this.contextFactory = factory;
    }

    public void setEGLWindowSurfaceFactory(EglSurfaceFactory factory) {
        this.surfaceFactory = factory;
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If any of the three is missing here, nothing draws until the next surfaceCreated;
        // setting them later starts no thread.
        if (renderer != null && contextFactory != null && surfaceFactory != null) {
            renderThread = new RenderThread(holder);
            renderThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (renderThread != null) {
            renderThread.setSize(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderThread != null) {
            // quit joins the thread, so EGL teardown has finished before the holder's surface goes
            // away.
            renderThread.quit();
            renderThread = null;
        }
    }

    private class RenderThread extends Thread {
        private final SurfaceHolder holder;
        /**
         * Written on the main thread and read by the render loop, hence volatile.
         */
        private volatile boolean running = true;
        private int width;
        private int height;
        /**
         * The size fields are guarded by the thread's own lock, shared by setSize and the loop, so
         * width and height are always taken as a pair.
         */
        private boolean sizeChanged;

        RenderThread(SurfaceHolder holder) {
            super("DetuGLThread");
            this.holder = holder;
        }

        synchronized void setSize(int width, int height) {
            this.width = width;
            this.height = height;
            this.sizeChanged = true;
        }

        void quit() {
            running = false;
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The major version goes to index 0 and the minor version to index 1 of the same
            // array.
            if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                Log.e(TAG, "no EGL display");
                return;
            }
            // Asks for an ES 3 renderable config with 8-bit red, green and blue channels; only the
            // first match is used.
            int[] attributes = {
                    EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                Log.e(TAG, "no EGL config");
                return;
            }
            EGLContext context = contextFactory.createContext(display, configs[0]);
            EGLSurface surface = surfaceFactory.createWindowSurface(display, configs[0], holder.getSurface());
            // On failure, the surface and context from the factories are destroyed before the
            // display is terminated.
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                Log.e(TAG, "eglMakeCurrent failed");
                surfaceFactory.destroySurface(display, surface);
                contextFactory.destroyContext(display, context);
                EGL14.eglTerminate(display);
                return;
            }
            // No GL10 or EGLConfig object exists on this path, so the renderer always receives
            // null for them.
            renderer.onSurfaceCreated(null, null);
            while (running) {
                synchronized (this) {
                    if (sizeChanged) {
                        sizeChanged = false;
                        renderer.onSurfaceChanged(null, width, height);
                    }
                }
                // The loop never waits, so frames are drawn and swapped as fast as the swap allows
                // until running turns false.
                renderer.onDrawFrame(null);
                EGL14.eglSwapBuffers(display, surface);
            }
            // The context is released from this thread before the surface and context are
            // destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(display, surface);
            contextFactory.destroyContext(display, context);
            EGL14.eglTerminate(display);
        }
    }
}
