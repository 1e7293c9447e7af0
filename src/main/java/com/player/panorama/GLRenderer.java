/*
 * Drives an OpenGL ES 2.0 panorama view. As the GLSurfaceView renderer, each frame advances
 * effects, copies orientation from the touch listener into the active BaseRenderer, draws it, and
 * then runs queued GL-thread tasks such as screenshots. UI-thread setters (view mode, ViewInfo
 * limits, auto-rotation, effects) share view state with the per-frame sync in clampViewAngles. The
 * viewUpdatePending flag lets EffectController tweens own the renderer orientation until their
 * completion event arrives. Touch input goes to PanoTouchListener, or to a GestureController in
 * line-flat mode, and projection helpers map sphere angles to screen pixels and back for mono and
 * side-by-side eyes.
 */
package com.player.panorama;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.player.callback.AngleUtil;
import com.player.callback.GestureController;
import com.player.callback.ReadyListener;
import com.player.callback.SceneListener;
import com.player.data.model.ViewInfo;
import com.player.render.BaseRenderer;
import com.player.render.CubeTexture;
import com.player.render.GlTexture;
import com.player.render.PanoramaRenderer;
import com.player.renderer.PanoPlayerSurfaceView;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements TweenCallback, GLSurfaceView.Renderer, SceneListener, PanoPlayerSurfaceView.LifecycleListener {
    private static final String TAG = GLRenderer.class.getSimpleName();
    private static final float PI = 3.1415927F;
    /**
     * Added to every longitude before sphericalToCartesian in the projection helpers, shifting the
     * angle origin by a quarter turn.
     */
    private static float HALF_PI = 1.5707964F;
    /**
     * Drained in FIFO order on the GL thread at the end of every onDrawFrame, after the frame is
     * drawn. A task added while the queue is draining runs in the same frame. Synchronized, because
     * loader, player and UI threads add to it.
     */
    public List<ReadyListener> pendingTasks = Collections.synchronizedList(new ArrayList<ReadyListener>());
    public EffectController controller = null;
    /**
     * Radius on which a projected direction is placed before gluProject; unprojection only needs
     * the direction, so it does not use this value.
     */
    final float sphereDistance = 3.0F;
    public PanoTouchListener touchListener;
    public GestureController lineFlatTouchListener;
    protected int width;
    protected int height;
    protected ViewMode viewMode;
    /**
     * Holds {0, 0, w, h} from onSurfaceChanged. It stays null until the first surface change, and
     * getMonoScreenPoint passes it on as is.
     */
    public int[] viewport;
    /**
     * Last value from onFovChangedValue, handed to renderer.setZoom on every frame by
     * clampViewAngles.
     */
    float zoom = 1.0F;
    /**
     * When true, setViewInfo keeps the current gyro state and view mode instead of taking them
     * from the config.
     */
    boolean zoomEnabled = false;
    boolean rotationPaused = false;
    /**
     * Auto-rotation state. idleElapsed sums milliseconds of unpaused frames, and idleStart is the
     * time of the previous autoRotate call; speed is in degrees per frame and delay in seconds.
     */
    private float idleElapsed = 0.0F;
    private long idleStart = 0L;
    private boolean keepRotating = false;
    private float autoRotateSpeed = 0.1F;
    private float autoRotateDelay = 0.0F;
    public BaseRenderer renderer;
    protected PanoPlayerSurfaceView surfaceView;
    protected Context context;
    /**
     * Supplies limits and the start orientation; clampViewAngles does nothing while it is null.
     */
    ViewInfo config;
    private SurfaceListener listener;
    private ClearColor clearColor;
    int defaultClearColor;

    public GLRenderer(PanoPlayerSurfaceView glv, Context context) {
        this.defaultClearColor = -16777216;
        this.surfaceView = glv;
        this.context = context;
        this.init();
    }

    public void setListener(SurfaceListener listener) {
        this.listener = listener;
    }

    protected ClearColor backgroundColorOf(View v) {
        Drawable bg = v.getBackground();
        // Only a solid ColorDrawable background supplies the clear color; images, gradients or no
        // background fall back to defaultClearColor.
        int actualColor = bg != null && bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : this.defaultClearColor;
        return this.colorFromInt(actualColor);
    }

    public void setClearColor(ClearColor clearColor) {
        if (clearColor != null) {
            this.clearColor = clearColor;
        }

    }

    private ClearColor colorFromInt(int color) {
        ClearColor glColor = new ClearColor(color);
        // Scales each channel by 1/255 into the 0..1 range that glClearColor takes; a channel of
        // 128 becomes about 0.502.
        glColor.alpha /= 255.0F;
        glColor.blue /= 255.0F;
        glColor.green /= 255.0F;
        glColor.red /= 255.0F;
        return glColor;
    }

    /**
     * Runs once from the constructor. It registers for surface lifecycle callbacks, takes the
     * clear color from the view background and installs PanoTouchListener as the touch handler.
     * The GestureController is created here but only attached in line-flat mode.
     */
    protected void init() {
        this.renderer = null;
        this.viewMode = null;
        this.surfaceView.setGLSurfaceViewEvent(this);
        this.clearColor = this.backgroundColorOf(this.surfaceView);
        this.touchListener = new PanoTouchListener(this.context, this);
        this.surfaceView.setOnTouchListener(this.touchListener);
        this.lineFlatTouchListener = new GestureController(this.context);
        this.controller = new EffectController(this);
    }

    public PanoPlayerSurfaceView getSurfaceView() {
        return this.surfaceView;
    }

    public Context getContext2() {
        return this.context;
    }

    /**
     * Forwards to EffectController.setDistance; the zoom field used by the renderer is not changed
     * here.
     */
    public void setZoom(float zoom) {
        if (this.controller != null) {
            this.controller.setDistance(zoom);
        }

    }

    /**
     * Only logs; drawing goes on even when the surface is missing or hidden.
     */
    private void checkSurfaceVisibility() {
        if (this.surfaceView != null) {
            SurfaceView mPlayerSurface = this.surfaceView.getGLSurfaceView();
            if (mPlayerSurface != null) {
                if (mPlayerSurface.getVisibility() != View.VISIBLE) {
                    Log.e(TAG, "GLSurfaceView 不可见或被移除");
                }
            } else Log.e(TAG, "GLSurfaceView is null !!!");
        }

    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onResumed() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        Log.e(TAG, "onSurfaceCreated");
        // Panorama geometry is drawn without depth or stencil tests, so draw order alone decides
        // what is visible.
        GLES20.glDisable(GL10.GL_DEPTH_TEST);
        GLES20.glDisable(GL10.GL_STENCIL_TEST);
        GLES20.glClearColor(this.clearColor.red, this.clearColor.green, this.clearColor.blue, this.clearColor.alpha);
        if (this.listener != null) {
            this.listener.onSurfaceCreated(this.surfaceView.getGLSurfaceView());
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int w, int h) {
        this.width = w;
        this.height = h;
        Log.e(TAG, "onSurfaceChanged-->width" + width + ",height" + height);
        this.viewport = new int[]{0, 0, w, h};
        GLES20.glClearColor(this.clearColor.red, this.clearColor.green, this.clearColor.blue, this.clearColor.alpha);
        if (this.listener != null) {
            this.listener.onSurfaceChanged(this.surfaceView.getGLSurfaceView(), w, h);
        }

    }

    @Override
    public synchronized void onDrawFrame(GL10 gl10) {
        this.checkSurfaceVisibility();
        if (this.controller.effectParams != null) {
            // Effects advance by a fixed 20 per frame rather than by measured time, so effect
            // speed follows the frame rate.
            this.controller.effectParams.update(20.0F);
        }

        this.clampViewAngles();
        // glClear uses the color set on the previous frame (or in onSurfaceCreated), so a new
        // clearColor shows up one frame later.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(this.clearColor.red, this.clearColor.green, this.clearColor.blue, this.clearColor.alpha);
        this.renderFrame();

        while (this.pendingTasks.size() > 0) {
            this.pendingTasks.remove(0).onReady();
        }

        if (this.listener != null) {
            this.listener.onSurfaceUpdated(this.surfaceView.getGLSurfaceView());
        }

    }

    protected synchronized void renderFrame() {
        if (this.renderer != null) {
            // Binds the program and selects texture unit 0 before draw, so textures the renderer
            // binds land on unit 0.
            GLES20.glUseProgram(this.renderer.getProgram());
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            this.renderer.draw();
        }

    }

    public void setTouchEnabledInternal(boolean enabled) {
        this.touchListener.setZoomEnabled(enabled);
    }

    public void setDragEnabled(boolean enabled) {
        this.touchListener.setDragEnabled(enabled);
    }

    public void setGyroEnabled(boolean enabled) {
        if (this.config != null) {
            // Also stored in config, so a later setViewInfo with zoomEnabled false reapplies this
            // choice instead of the original setting.
            this.config.gyroEnabled = enabled;
        }

        this.touchListener.setGyroEnabled(enabled);
    }

    public void setTapListener(PanoTouchListener.OnTapListener tapListener) {
        this.touchListener.setTapListener(tapListener);
    }

    public void setLongPressListener(PanoTouchListener.OnLongPressListener longPressListener) {
        this.touchListener.setLongPressListener(longPressListener);
    }

    public boolean isTouchEnabled() {
        return this.touchListener.isGyroEnabled();
    }

    public void takeScreenshot(BitmapCallback callback) {
        // Capture happens on the GL thread right after the next frame is drawn, where the context
        // is current; the callback runs on that thread too.
        this.pendingTasks.add(new ScreenshotTask(this, callback));
    }

    @Override
    public void onSceneEvent(PlayEvent event) {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setRenderer(BaseRenderer renderer) {
        this.renderer = renderer;
        // renderer must be non-null; this object is registered as its listener.
        this.renderer.setRenderModeListener(this);
    }

    public boolean isZoomEnabled() {
        return this.zoomEnabled;
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public ViewMode getRendererViewMode() {
        return this.renderer != null ? this.renderer.viewMode : null;
    }

    public void setOffsetX(float x) {
        if (this.renderer != null) {
            this.renderer.setOffsetX(x);
        }

    }

    public void setOffsetY(float y) {
        if (this.renderer != null) {
            this.renderer.setOffsetY(y);
        }

    }

    public void onFovChangedValue(float fov) {
        this.zoom = fov;
    }

    public void addZoomEffect(float zoom, float degreesZ, int duration) {
        // Effects are only started while a renderer is set; otherwise the call is dropped.
        if (this.renderer != null) {
            this.controller.addZoomEffect(zoom, degreesZ, duration);
        }

    }

    public void addBlinkEffect(float duration) {
        if (this.renderer != null) {
            this.controller.addBlinkEffect(duration);
        }

    }

    public void addFlashEffect(float duration) {
        if (this.renderer != null) {
            this.controller.addFlashEffect(duration);
        }

    }

    /**
     * Acts only when the renderer's rotateZ is exactly -90 or -180; other mounts ignore
     * scrolling. Up to 50 degrees of fov, each unit of distanceY changes fov by 0.1, so distanceY
     * 20 adds 2 degrees. Above 50, the scroll starts a spin effect instead and marks the view
     * update pending. config must already be set.
     */
    public void handleScroll(float distanceY) {
        if (this.renderer != null) {
            if (this.renderer.sphereConfig.rotateZ == -90.0F) {
                if (distanceY > 0.0F) {
                    if (this.touchListener.getFov() <= 50.0F) {
                        this.touchListener.setFov(this.touchListener.getFov() + 0.1F * distanceY);
                    } else {
                        // Past 50 degrees the scroll hands off to a spin effect. viewUpdatePending
                        // stops clampViewAngles from copying touch orientation into the renderer
                        // until the tween's completion clears it in onEvent.
                        this.controller.addSpinEffect(this.config.fov, 0.0F, -90.0F, -1.0F);
                        this.renderer.viewUpdatePending = true;
                    }
                } else if (distanceY < 0.0F) {
                    if (this.touchListener.getFov() <= 50.0F) {
                        this.touchListener.setFov(this.touchListener.getFov() + 0.1F * distanceY);
                        // Shrinking is bounded by minFov.
                        if (this.touchListener.getFov() < this.config.minFov) {
                            this.touchListener.setFov(this.config.minFov);
                        }
                    } else {
                        this.controller.addSpinEffect(50.0F, 0.0F, -90.0F, -0.2F);
                        this.renderer.viewUpdatePending = true;
                    }
                }
            } else if (this.renderer.sphereConfig.rotateZ == -180.0F) {
                if (distanceY > 0.0F) {
                    if (this.touchListener.getFov() <= 50.0F) {
                        this.touchListener.setFov(this.touchListener.getFov() + 0.1F * distanceY);
                    } else {
                        this.controller.addSpinEffect(this.config.fov, -90.0F, 180.0F, 0.9F);
                        this.renderer.viewUpdatePending = true;
                    }
                } else if (distanceY < 0.0F) {
                    if (this.touchListener.getFov() <= 50.0F) {
                        this.touchListener.setFov(this.touchListener.getFov() + 0.1F * distanceY);
                        if (this.touchListener.getFov() < this.config.minFov) {
                            this.touchListener.setFov(this.config.minFov);
                        }
                    } else {
                        this.controller.addSpinEffect(50.0F, -15.0F, 180.0F, 0.9F);
                        this.renderer.viewUpdatePending = true;
                    }
                }
            }
        }

    }

    /**
     * Animated switch that starts a hotspot effect toward flyTo, tiltTo and fovTo over the given
     * times. It raises viewUpdatePending so the tween, not touch input, drives the renderer
     * orientation until completion. It does nothing without a renderer or with a null mode.
     */
    public void setViewMode(ViewMode viewMode, float flyTo, float tiltTo, float fovTo, float flyTime, float tiltTime) {
        if (viewMode != null && this.renderer != null) {
            this.controller.addHotspotEffect(viewMode, flyTo, tiltTo, fovTo, flyTime, tiltTime);
            this.viewMode = viewMode;
            if (this.renderer != null) {
                this.renderer.viewUpdatePending = true;
                this.renderer.viewMode = viewMode;
            }

            // Renderer types override the requested mode: a CubeTexture cannot show line-flat and
            // falls back to default, and a GlTexture is always wide-angle. renderer.viewMode may
            // briefly hold the requested mode; clampViewAngles copies the corrected one on the
            // next frame.
            if (this.renderer instanceof CubeTexture && this.viewMode == ViewMode.VIEWMODEL_LINEFLAT) {
                this.viewMode = ViewMode.VIEWMODE_DEF;
            }

            if (this.renderer instanceof GlTexture && this.viewMode != ViewMode.VIEWMODEL_WIDE_ANGLE) {
                this.viewMode = ViewMode.VIEWMODEL_WIDE_ANGLE;
            }

            // Line-flat is driven by the GestureController's own touch listener and every other
            // mode by PanoTouchListener, so switching modes also swaps the input handler.
            if (this.viewMode == ViewMode.VIEWMODEL_LINEFLAT) {
                if (this.lineFlatTouchListener == null) {
                    this.lineFlatTouchListener = new GestureController(this.context);
                }

                this.surfaceView.setOnTouchListener(this.lineFlatTouchListener.getTouchListener());
            } else {
                this.surfaceView.setOnTouchListener(this.touchListener);
            }
        }

    }

    /**
     * Immediate switch with no effect. Clearing viewUpdatePending lets the next frame resume
     * copying touch orientation, which also ends the hold of an animated switch that is still
     * running.
     */
    public void setViewMode(ViewMode viewMode) {
        if (viewMode != null && this.renderer != null) {
            this.viewMode = viewMode;
            if (this.renderer != null) {
                this.renderer.viewUpdatePending = false;
                this.renderer.viewMode = viewMode;
            }

            if (this.renderer instanceof CubeTexture && this.viewMode == ViewMode.VIEWMODEL_LINEFLAT) {
                this.viewMode = ViewMode.VIEWMODE_DEF;
            }

            if (this.renderer instanceof GlTexture && this.viewMode != ViewMode.VIEWMODEL_WIDE_ANGLE) {
                this.viewMode = ViewMode.VIEWMODEL_WIDE_ANGLE;
            }

            if (this.viewMode == ViewMode.VIEWMODEL_LINEFLAT) {
                if (this.lineFlatTouchListener == null) {
                    this.lineFlatTouchListener = new GestureController(this.context);
                }

                this.surfaceView.setOnTouchListener(this.lineFlatTouchListener.getTouchListener());
            } else {
                this.surfaceView.setOnTouchListener(this.touchListener);
            }
        }

    }

    /**
     * Per-frame sync from input to renderer, running on the GL thread inside onDrawFrame. It
     * clamps touch pitch and yaw to the config limits in radians. Unless the fisheye pin or a
     * pending effect applies, it copies the orientation, after optional auto-rotation, into the
     * renderer under the same limits. It then pushes pitch, surface size, zoom, fov and mode.
     */
    private void clampViewAngles() {
        if (this.config != null) {
            if (this.touchListener.pitch >= AngleUtil.pitchToRadians(this.config.pitchMax)) {
                this.touchListener.pitch = AngleUtil.pitchToRadians(this.config.pitchMax);
            }

            if (this.touchListener.pitch <= AngleUtil.pitchToRadians(this.config.pitchMin)) {
                this.touchListener.pitch = AngleUtil.pitchToRadians(this.config.pitchMin);
            }

            // 180 / -180 mark an unlimited yaw range
            if (this.touchListener.yaw <= AngleUtil.yawToRadians(this.config.yawMin) && this.config.yawMin != 180.0F) {
                this.touchListener.yaw = AngleUtil.yawToRadians(this.config.yawMin);
            }

            if (this.touchListener.yaw >= AngleUtil.yawToRadians(this.config.yawMax) && this.config.yawMax != -180.0F) {
                this.touchListener.yaw = AngleUtil.yawToRadians(this.config.yawMax);
            }

            // Java's % keeps the sign, so yaw stays within (-2π, 2π): 7.0 rad becomes about 0.717
            // and -7.0 becomes about -0.717.
            this.touchListener.yaw = (float) ((double) this.touchListener.yaw % (2.0D * Math.PI));
            float[] vec2 = this.touchListener.getOrientation();
            // deFovMax is enforced only in the default mode.
            if (this.viewMode == ViewMode.VIEWMODE_DEF && this.touchListener.getFov() > this.config.deFovMax) {
                this.touchListener.setFov(this.config.deFovMax);
            }

            float appliedFov = this.touchListener.getFov();
            if (this.renderer != null) {
                // Cube renderers cannot show plane or line-flat, so the stored mode itself falls
                // back to default here, not only the renderer's copy.
                if (this.renderer instanceof CubeTexture && (this.viewMode == ViewMode.VIEWMODE_PLANE || this.viewMode == ViewMode.VIEWMODEL_LINEFLAT)) {
                    this.viewMode = ViewMode.VIEWMODE_DEF;
                }

                // Fisheye on a full 360 sphere mounted at rotateZ -90 or ±180 pins the view while
                // the renderer fov still equals the config fov. Pitch and renderer yaw are fixed
                // per mount, roll follows the config yaw, and drags have no effect.
                if (this.viewMode == ViewMode.VIEWMODE_FISHEYE && this.renderer.sphereConfig.sphereAngle == 360 && this.renderer.sphereConfig != null && (this.renderer.sphereConfig.rotateZ == -90.0F || Math.abs(this.renderer.sphereConfig.rotateZ) == 180.0F) && this.renderer.fov == this.config.fov) {
                    if (this.renderer.sphereConfig.rotateZ == -90.0F) {
                        this.touchListener.pitch = this.renderer.yaw = 0.0F;
                    } else if (Math.abs(this.renderer.sphereConfig.rotateZ) == 180.0F) {
                        this.touchListener.pitch = this.renderer.yaw = -1.5707964F;
                    }

                    this.renderer.roll = (float) ((double) AngleUtil.yawToRadians(this.config.yaw) % (2.0D * Math.PI));
                    this.touchListener.yaw = this.renderer.roll;
                } else if (!this.renderer.viewUpdatePending) {
                    if (this.keepRotating) {
                        this.autoRotate(vec2);
                    }

                    // vec2 index 2 feeds renderer.roll under the yaw limits and index 1 feeds
                    // renderer.yaw under the pitch limits; index 0 becomes renderer.pitch below.
                    this.renderer.roll = vec2[2];
                    if (this.renderer.roll <= AngleUtil.yawToRadians(this.config.yawMin) && this.config.yawMin != 180.0F) {
                        this.renderer.roll = AngleUtil.yawToRadians(this.config.yawMin);
                    }

                    if (this.renderer.roll >= AngleUtil.yawToRadians(this.config.yawMax) && this.config.yawMax != -180.0F) {
                        this.renderer.roll = AngleUtil.yawToRadians(this.config.yawMax);
                    }

                    this.renderer.yaw = vec2[1];
                    if (this.renderer.yaw >= AngleUtil.pitchToRadians(this.config.pitchMax)) {
                        this.renderer.yaw = AngleUtil.pitchToRadians(this.config.pitchMax);
                    }

                    if (this.renderer.yaw <= AngleUtil.pitchToRadians(this.config.pitchMin)) {
                        this.renderer.yaw = AngleUtil.pitchToRadians(this.config.pitchMin);
                    }

                    // Line-flat gesture state is copied on every unpaused frame whatever the
                    // current mode is.
                    if (this.lineFlatTouchListener != null) {
                        this.renderer.gestureYaw = this.lineFlatTouchListener.yaw;
                        this.renderer.zoomScale = this.lineFlatTouchListener.zoom;
                        this.renderer.gesturePitch = this.lineFlatTouchListener.pitch;
                    }
                }

                // Applied on every frame, also while an effect is pending or the fisheye pin
                // holds.
                this.renderer.pitch = vec2[0];
                this.renderer.viewWidth = this.width;
                this.renderer.viewHeight = this.height;
                this.renderer.setZoom(this.zoom);
                this.renderer.fov = appliedFov;
                this.renderer.viewMode = this.viewMode;
            }
        }
    }

    /**
     * Called once per frame while keepRotating is set. A pinch or single touch, or the gyro,
     * pauses rotation and resets the idle timer. Otherwise time accumulates until autoRotateDelay
     * seconds pass, then each frame turns yaw by autoRotateSpeed degrees. With delay 2 and 16 ms
     * frames, rotation starts after about 125 frames; speed 0.1 at 60 fps gives 6 degrees a
     * second.
     */
    private void autoRotate(float[] vec2) {
        final PanoTouchListener vec;
        vec = this.touchListener;

        // rotation pauses while the gyro or a touch gesture is driving the view
        if (vec.gyroEnabled) {
            rotationPaused = true;
        } else {
            if (vec.touchMode == vec.MODE_PINCH || vec.touchMode == vec.MODE_SINGLE) {
                rotationPaused = true;
            } else {
                rotationPaused = false;
            }
        }

        if (!this.rotationPaused) {
            if (this.idleStart == 0L) {
                this.idleStart = System.currentTimeMillis();
            }

            // idleStart is reset at the end of every call, so each call adds only the time since
            // the previous frame.
            this.idleElapsed += (float) (System.currentTimeMillis() - this.idleStart);
            if (this.idleElapsed >= this.autoRotateDelay * 1000.0F) {
                vec.yaw = (float) ((double) vec.yaw - Math.toRadians((double) this.autoRotateSpeed));
                // Pitch moves toward zero by the same step from either side and is left alone when
                // exactly zero.
                if (this.touchListener.pitch > 0.0F) {
                    vec.pitch = (float) ((double) vec.pitch - Math.toRadians((double) Math.abs(this.autoRotateSpeed)));
                } else if (this.touchListener.pitch < 0.0F) {
                    vec.pitch = (float) ((double) vec.pitch + Math.toRadians((double) Math.abs(this.autoRotateSpeed)));
                }
            }
        } else {
            this.idleStart = 0L;
            this.idleElapsed = 0.0F;
        }

        this.idleStart = System.currentTimeMillis();
    }

    public void setAutoRotate(boolean keepRotating) {
        this.keepRotating = keepRotating;
    }

    /**
     * Degrees per frame; a negative value turns the other way.
     */
    public void setAutoRotateSpeed(float autoRotateSpeed) {
        this.autoRotateSpeed = autoRotateSpeed;
    }

    /**
     * Seconds, compared as this value times 1000 against the accumulated milliseconds.
     */
    public void setAutoRotateDelay(float autoRotateDelay) {
        this.autoRotateDelay = autoRotateDelay;
    }

    public ViewMode getViewMode() {
        return this.viewMode;
    }

    @Override
    public void onEvent(int id, BaseTween<?> args) {
        if (this.renderer != null) {
            switch (id) {
                case 8:
                    if (this.renderer != null) {
                        this.renderer.viewUpdatePending = false;
                    }
            }

        }
    }

    /**
     * Stores the config and, once a renderer is set, applies its start orientation, fovs and eye
     * separation. Pitch is converted with plain toRadians, while yaw goes through
     * AngleUtil.yawToRadians and is wrapped as in clampViewAngles. Called before setRenderer, it
     * only stores the config, whose limits clampViewAngles still enforces.
     */
    public void setViewInfo(ViewInfo config) {
        this.config = config;
        if (this.renderer != null) {
            this.getRendererViewMode();
            boolean lastTouchEnabled = this.touchListener.isGyroEnabled();
            this.touchListener.pitch = (float) Math.toRadians((double) this.config.pitch);
            this.touchListener.yaw = (float) ((double) AngleUtil.yawToRadians(this.config.yaw) % (2.0D * Math.PI));
            this.renderer.vrFov = this.config.vrFov;
            this.renderer.eyeSeparation = this.config.eyeSeparation;
            this.renderer.lastFov = this.config.fov;
            this.touchListener.setFov(this.config.fov);
            if (!this.zoomEnabled) {
                this.touchListener.setGyroEnabled(this.config.gyroEnabled);
                // Mode strings match case-insensitively. An empty string picks default only when
                // no mode is set yet, and an unknown string leaves the current mode unchanged.
                if (TextUtils.isEmpty(this.config.viewMode) && this.viewMode == null) {
                    this.viewMode = ViewMode.VIEWMODE_DEF;
                } else if ("default".equalsIgnoreCase(this.config.viewMode)) {
                    this.viewMode = ViewMode.VIEWMODE_DEF;
                } else if ("fisheye".equalsIgnoreCase(this.config.viewMode)) {
                    this.viewMode = ViewMode.VIEWMODE_FISHEYE;
                } else if ("vr".equalsIgnoreCase(this.config.viewMode)) {
                    this.viewMode = ViewMode.VIEWMODE_VR_HORIZONTAL;
                } else if ("vr_vertical".equalsIgnoreCase(this.config.viewMode)) {
                    this.viewMode = ViewMode.VIEWMODE_VR_VERTICAL;
                } else if ("flat".equalsIgnoreCase(this.config.viewMode)) {
                    this.viewMode = ViewMode.VIEWMODE_PLANE;
                } else if ("littleplanet".equalsIgnoreCase(this.config.viewMode)) {
                    this.viewMode = ViewMode.VIEWMODE_LITTLEPLANET;
                } else if ("sphere".equalsIgnoreCase(this.config.viewMode)) {
                    this.viewMode = ViewMode.VIEWMODEL_SPHERE;
                } else if ("lineflat".equalsIgnoreCase(this.config.viewMode)) {
                    this.viewMode = ViewMode.VIEWMODEL_LINEFLAT;
                } else if ("wideangle".equalsIgnoreCase(this.config.viewMode)) {
                    this.viewMode = ViewMode.VIEWMODEL_WIDE_ANGLE;
                }
            }

            this.touchListener.setGyroEnabled(this.zoomEnabled ? lastTouchEnabled : this.config.gyroEnabled);
            // A GlTexture always forces wide-angle, as in both setViewMode variants.
            if (this.renderer != null && this.renderer instanceof GlTexture) {
                this.viewMode = ViewMode.VIEWMODEL_WIDE_ANGLE;
            }

            this.renderer.viewMode = this.viewMode;
            if (this.viewMode == ViewMode.VIEWMODEL_LINEFLAT) {
                if (this.lineFlatTouchListener == null) {
                    this.lineFlatTouchListener = new GestureController(this.context);
                }

                this.surfaceView.setOnTouchListener(this.lineFlatTouchListener.getTouchListener());
            } else {
                this.surfaceView.setOnTouchListener(this.touchListener);
            }
        }

    }

    protected void onDestroy() {
    }

    // points that cannot be projected are reported as (Integer.MIN_VALUE, Integer.MIN_VALUE)
    public PointF getMonoScreenPoint(float x, float y, int left, int top) {
        if (this.renderer == null) {
            return new PointF((float) Integer.MIN_VALUE, (float) Integer.MIN_VALUE);
        } else {
            float[] matrixView = this.renderer.getMonoViewMatrix();
            float[] matrixProjection = this.renderer.getProjectionMatrix();
            // x and y are degrees of longitude and latitude, measured on the full-surface viewport
            // from onSurfaceChanged.
            return matrixProjection != null && matrixView != null ? this.projectPoint(HALF_PI + (float) Math.toRadians((double) x), (float) Math.toRadians((double) y), matrixView, matrixProjection, this.viewport, left, top) : new PointF((float) Integer.MIN_VALUE, (float) Integer.MIN_VALUE);
        }
    }

    public PointF getLeftScreenPoint(float x, float y, int left, int top) {
        if (this.renderer == null) {
            return new PointF((float) Integer.MIN_VALUE, (float) Integer.MIN_VALUE);
        } else {
            float[] matrixView = this.renderer.getLeftEyeMatrix();
            float[] matrixProjection = this.renderer.getProjectionMatrix();
            if (matrixProjection != null && matrixView != null) {
                // The left eye occupies the left half of the surface: origin 0, width viewWidth /
                // 2.
                int[] viewport = new int[]{0, 0, this.renderer.viewWidth / 2, this.renderer.viewHeight};
                return this.projectPoint(HALF_PI + (float) Math.toRadians((double) x), (float) Math.toRadians((double) y), matrixView, matrixProjection, viewport, left, top);
            } else {
                return new PointF((float) Integer.MIN_VALUE, (float) Integer.MIN_VALUE);
            }
        }
    }

    public PointF getRightScreenPoint(float x, float y, int left, int top) {
        if (this.renderer == null) {
            return new PointF((float) Integer.MIN_VALUE, (float) Integer.MIN_VALUE);
        } else {
            float[] matrixView = this.renderer.getRightEyeMatrix();
            float[] matrixProjection = this.renderer.getProjectionMatrix();
            if (matrixProjection != null && matrixView != null) {
                // The right-eye viewport starts at half width. Its horizontal acceptance band runs
                // from viewport[2] - left/2 to 2 * viewport[2] + left in full-surface pixels.
                int[] viewport = new int[]{this.renderer.viewWidth / 2, 0, this.renderer.viewWidth / 2, this.renderer.viewHeight};
                float[] vec = AngleUtil.sphericalToCartesian(new float[]{HALF_PI + (float) Math.toRadians((double) x), (float) Math.toRadians((double) y)});
                float scalar = this.sphereDistance / (float) Math.sqrt((double) (vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2]));
                vec[0] *= scalar;
                vec[1] *= scalar;
                vec[2] *= scalar;
                float[] outPos = new float[3];
                GLU.gluProject(vec[0], vec[1], vec[2], matrixView, 0, matrixProjection, 0, viewport, 0, outPos, 0);
                float tX = outPos[0];
                float tY = outPos[1];
                float tZ = outPos[2];
                return tZ > 0.0F && (double) tZ <= 1.0D && tX >= (float) (viewport[2] - left / 2) && tX < (float) (viewport[2] * 2 + left) && tY >= (float) (-top) && tY < (float) (viewport[3] + top) ? new PointF(tX, (float) (viewport[3] - 1) - tY) : new PointF((float) Integer.MIN_VALUE, (float) Integer.MIN_VALUE);
            } else {
                return new PointF((float) Integer.MIN_VALUE, (float) Integer.MIN_VALUE);
            }
        }
    }

    /**
     * Places the direction (x longitude, y latitude, radians) on a sphere of radius sphereDistance
     * and projects it with GLU.gluProject. Zeroing element 14, the z translation of a column-major
     * matrix, keeps the camera at the sphere center; this writes into the array passed in. A point
     * is visible when its depth lies in (0, 1] and it falls inside the viewport widened by left
     * and top. y is flipped to a top-left origin, so in a 1080-pixel-high viewport tY 100 becomes
     * 979.
     */
    public PointF projectPoint(float x, float y, float[] matrixView, float[] matrixProjection, int[] viewport, int left, int top) {
        float[] vec = AngleUtil.sphericalToCartesian(new float[]{x, y});
        float scalar = this.sphereDistance / (float) Math.sqrt((double) (vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2]));
        vec[0] *= scalar;
        vec[1] *= scalar;
        vec[2] *= scalar;
        float[] outPos = new float[3];
        matrixView[14] = 0.0F;
        GLU.gluProject(vec[0], vec[1], vec[2], matrixView, 0, matrixProjection, 0, viewport, 0, outPos, 0);
        float tX = outPos[0];
        float tY = outPos[1];
        float tZ = outPos[2];
        return tZ > 0.0F && (double) tZ <= 1.0D && tX >= (float) (-left) && tX < (float) (viewport[2] + left) && tY >= (float) (-top) && tY < (float) (viewport[3] + top) ? new PointF(tX, (float) (viewport[3] - 1) - tY) : new PointF((float) Integer.MIN_VALUE, (float) Integer.MIN_VALUE);
    }

    public PointF mapToMonoPoint(float x, float y) {
        // Without a renderer these return (0, 0) rather than the Integer.MIN_VALUE marker used by
        // the projection helpers.
        return this.renderer == null ? new PointF(0.0F, 0.0F) : this.unprojectPoint(x, y, new int[]{0, 0, this.width, this.height}, this.renderer.getMonoViewMatrix());
    }

    public PointF mapToLeftEyePoint(float x, float y) {
        return this.renderer == null ? new PointF(0.0F, 0.0F) : this.unprojectPoint(x, y, new int[]{0, 0, this.width / 2, this.height}, this.renderer.getLeftEyeMatrix());
    }

    public PointF mapToRightEyePoint(float x, float y) {
        return this.renderer == null ? new PointF(0.0F, 0.0F) : this.unprojectPoint(x, y, new int[]{this.width / 2, 0, this.width / 2, this.height}, this.renderer.getRightEyeMatrix());
    }

    /**
     * Reverses projectPoint. It flips y to GL's bottom-left origin, then unprojects at window
     * depth 0.7 through the given view matrix, zeroing that matrix's z translation in place. The
     * position is converted to spherical angles in radians. renderer must be non-null; the map
     * helpers check that first.
     */
    public PointF unprojectPoint(float x, float y, int[] viewArray, float[] viewMatrix) {
        float[] projectionMatrix = this.renderer.getProjectionMatrix();
        if (projectionMatrix != null && viewMatrix != null) {
            float[] outPos = new float[4];
            viewMatrix[14] = 0.0F;
            GLU.gluUnProject(x, (float) (viewArray[3] - 1) - y, 0.7F, viewMatrix, 0, projectionMatrix, 0, viewArray, 0, outPos, 0);
            float[] vec = AngleUtil.cartesianToSpherical(outPos);
            return new PointF(vec[0], vec[1]);
        } else {
            return new PointF(0.0F, 0.0F);
        }
    }

    public PointF getEyePoint(PlayEvent model, int y) {
        // Samples the horizontal center of the chosen viewport at row y: width/2 for mono, width/4
        // for the left eye and 3*width/4 for the right. A null model returns (-1, -1).
        PointF eyePoint = new PointF(-1.0F, -1.0F);
        if (model == PlayEvent.GLPLAYERRENDERMODELTYPE_DEFAULTEYE) {
            eyePoint = this.mapToMonoPoint((float) (this.width / 2), (float) y);
        } else if (model == PlayEvent.GLPLAYERRENDERMODELTYPE_LEFTEYE) {
            eyePoint = this.mapToLeftEyePoint((float) (this.width / 4), (float) y);
        } else if (model == PlayEvent.GLPLAYERRENDERMODELTYPE_RIGHTEYE) {
            eyePoint = this.mapToRightEyePoint((float) (this.width * 3 / 4), (float) y);
        }

        return eyePoint;
    }

    /**
     * Converts a screen point to degrees, with longitude offset by -90, or by -180 for a
     * PanoramaRenderer. For example, 4.712 rad (270 degrees) becomes 180, or 90 with a
     * PanoramaRenderer.
     */
    public PointF toDegreesPoint(float x, float y) {
        PointF point = this.mapToMonoPoint(x, y);
        PointF pointf = new PointF(-1.0F, -1.0F);
        pointf.x = (float) Math.toDegrees((double) point.x) - 90.0F;
        if (this.renderer instanceof PanoramaRenderer) {
            pointf.x = (float) Math.toDegrees((double) point.x) - 180.0F;
        }

        pointf.y = (float) Math.toDegrees((double) point.y);
        return pointf;
    }

    /**
     * Selects which viewport getEyePoint samples.
     */
    public enum PlayEvent {
        GLPLAYERRENDERMODELTYPE_DEFAULTEYE,
        GLPLAYERRENDERMODELTYPE_LEFTEYE,
        GLPLAYERRENDERMODELTYPE_RIGHTEYE
    }
}
