/*
 * Builds a separate EGL display, OpenGL ES 3 context and window surface on a caller-supplied
 * Surface, sharing GL objects with the context supplied by the view's context factory. The
 * constructors install the context and window-surface factories on the parent view. attachSurface
 * then creates the EGL state and leaves it current on the calling thread. makeCurrent,
 * setPresentationTime and swapBuffers all read the display, context and surface fields, so
 * attachSurface must succeed before they are used.
 */
package com.player.renderer;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

public class CaptureGlSurfaceView extends DetuGLSurfaceView {
    private static final String TAG = CaptureGlSurfaceView.class.getSimpleName();
    private EGLSurface spareSurface;
    private EGLDisplay display;
    private EGLContext eglContext;

    private EGLSurface eglSurface;
    private EGLConfig config;
    private com.player.renderer.Egl14ContextFactory contextFactory;
    private com.player.renderer.Egl14WindowSurfaceFactory windowSurfaceFactory;

    public CaptureGlSurfaceView(Context context) {
        super(context);
        init();
    }

    public CaptureGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The factories stay in fields because setupEgl later takes contextFactory's context as its
     * share context.
     */
    private void init() {
        windowSurfaceFactory = new com.player.renderer.Egl14WindowSurfaceFactory();
        setEGLWindowSurfaceFactory(windowSurfaceFactory);
        contextFactory = new com.player.renderer.Egl14ContextFactory();
        setEGLContextFactory(contextFactory);

    }


    /**
     * Rebinds the capture context and surface to the calling thread; a failure is only logged and
     * not reported to the caller.
     */
    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)) {
            Log.e(TAG, "eglMakeCurrent,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
        }
    }

    public boolean attachSurface(Surface surface) {
        return setupEgl(surface);
    }

    /**
     * Returns true only once the display, config, context and window surface all exist and are
     * current; when no config matches, it throws instead of returning false.
     */
    protected boolean setupEgl(Surface surface) {
        boolean initSuccess = false;
        // Destroys the context and surface from any earlier attach, so attaching again replaces
        // them rather than leaking them.
        releaseEgl();
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (EGL14.EGL_NO_DISPLAY == display) {
            Log.e(TAG, "eglGetDisplay,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }
        // The major version is written to index 0 and the minor version to index 1 of this array.
        int[] versions = new int[2];
        // 初始化EGL
        if (!EGL14.eglInitialize(display, versions, 0, versions, 1)) {
            Log.e(TAG, "eglInitialize,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }

        // Requests 8-bit RGB with no depth or stencil buffer; the recordable flag asks for a
        // config whose surfaces can feed an Android video encoder.
        int[] attribute_list = new int[]{
                EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_DEPTH_SIZE, 0,
                EGL14.EGL_STENCIL_SIZE, 0,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];

        EGL14.eglChooseConfig(display, attribute_list, 0, configs, 0, configs.length, numConfigs, 0);
        // A count of zero means no config matched these attributes, and the first match is used
        // otherwise.
        if (numConfigs[0] <= 0) {
            throw new RuntimeException("eglChooseConfig,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
        } else {
            config = configs[0];

        }

        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // 创建EGL Context
        int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE};
        // Passing the factory's context as the share context lets textures and other GL objects
        // created there be used by this context.
        eglContext = EGL14.eglCreateContext(display, config, contextFactory.getContext(), attrib_list, 0);
        if (EGL14.EGL_NO_CONTEXT == eglContext) {
            Log.e(TAG, "eglCreateContext,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }

        // The client version is queried only for the log line below.
        int[] glAttribs = new int[1];
        EGL14.eglQueryContext(display, eglContext, EGL14.EGL_CONTEXT_CLIENT_VERSION, glAttribs, 0);
        Log.d(TAG, "mediaWapper,EGLContext created, client version " + glAttribs[0]);
        // 创建EGLSurface
        eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, surfaceAttribs, 0);

        // On failure, releaseEgl destroys the context just created; the display stays initialized.
        if (null == eglSurface || EGL14.EGL_NO_SURFACE == eglSurface) {
            Log.e(TAG, "eglCreateWindowSurface,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            releaseEgl();
            return false;
        }
        // 将当前的contex设置到当前的线程
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext)) {
            Log.e(TAG, "eglMakeCurrent,failed:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            releaseEgl();
            return false;
        }
        initSuccess = true;
        return initSuccess;
    }

    /**
     * A null display means setupEgl never reached eglGetDisplay. Resetting the fields to the
     * NO_SURFACE and NO_CONTEXT values makes a repeat call skip the destroy calls.
     */
    private void releaseEgl() {
        if (display == null) {
            return;
        }
        if (eglSurface != null && EGL14.EGL_NO_SURFACE != eglSurface) {
            EGL14.eglDestroySurface(display, eglSurface);
        }
        eglSurface = EGL14.EGL_NO_SURFACE;
        if (eglContext != null && EGL14.EGL_NO_CONTEXT != eglContext) {
            EGL14.eglDestroyContext(display, eglContext);
        }
        eglContext = EGL14.EGL_NO_CONTEXT;
    }


    /**
     * The timestamp is in nanoseconds and applies to the frame posted by the next swapBuffers, so
     * this must be called before that swap.
     */
    public void setPresentationTime(long timestamp) {
        //设置绘制时间戳
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, timestamp);
    }

    /**
     * Posts the drawn frame to the attached Surface; the returned success flag is ignored.
     */
    public void swapBuffers() {
        //交换内存
        EGL14.eglSwapBuffers(display, eglSurface);
    }

    /**
     * Returns the factory's shared context, not the eglContext created in setupEgl.
     */
    public EGLContext getScreenContext() {
        return contextFactory.getContext();
    }
}
