/*
 * Plays four videos side by side as one plane panorama, with one IjkMediaPlayerPlane per quarter
 * of the view. setConfig splits the image URL at '|' into four sources, rebuilds the planes and
 * projector, and opens the videos. render, called once per frame, draws nothing until all four
 * planes have a frame; it then binds the projector once, draws each plane into its strip, forces
 * plane view mode and reports loaded once. The playback control methods act on all four planes
 * together and do nothing unless all four exist.
 */
package com.player.engine.panorama;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.player.callback.IjkMediaPlayerPlane;
import com.player.data.model.PanoData;
import com.player.panorama.PanoPlayer;
import com.player.panorama.PanoRenderer;
import com.player.panorama.ViewMode;
import com.player.render.Projector;

public class VideoPlugin4 extends PanoRenderer {


    private static final int PLANE_COUNT = 4;// 分四格视频
    private final static String TAG = "PanoPalyer Video4Plugin";
    PanoData item;
    Projector projector;// camera
    /**
     * Slot i holds the plane for urls[i], draws into the i-th quarter and uses texture unit
     * GL_TEXTURE0 + i.
     */
    IjkMediaPlayerPlane[] planes = new IjkMediaPlayerPlane[4];// plane object
    private String[] urls = new String[4];
    /**
     * viewReady and bound are reset for each configuration, so each new set of videos binds the
     * projector and reports loaded again.
     */
    private boolean viewReady = false;
    private boolean bound = false;

    public VideoPlugin4(PanoPlayer player) {
        super(player);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlanes();
    }

    /**
     * Synchronized with render and setConfig on this object, so planes are not destroyed while a
     * frame is being drawn or new planes are being built.
     */
    public synchronized void releasePlanes() {
        Log.d(TAG, "mpPlane release");

        // Planes are destroyed only when all four exist; after that, render finds null slots and
        // draws nothing.
        if (planes[0] != null && planes[1] != null && planes[2] != null && planes[3] != null) {
            for (int i = 0; i < this.PLANE_COUNT; i++) {
                planes[i].destroy();
                planes[i] = null;
            }
        }
        projector = null;
    }

    @Override
    public synchronized void setConfig(final PanoData item) {
        super.setConfig(item);
        this.item = item;
        String url = config.image.url;

        // Needs at least four pieces; for example a|b|c|d|e uses a to d and ignores e, while a|b|c
        // logs an error and keeps the previous planes.
        if (!TextUtils.isEmpty(url) && url.split("\\|").length >= PLANE_COUNT) {
            String[] array = url.split("\\|");
            for (int i = 0; i < 4; i++) {
                urls[i] = array[i];
            }
            projector = new Projector(this.item);
            viewReady = false;
            bound = false;

            for (int i = 0; i < PLANE_COUNT; i++) {
                // The old plane in a slot is destroyed before the slot is overwritten.
                if (planes[i] != null) {
                    planes[i].destroy();
                }
                planes[i] = new IjkMediaPlayerPlane(player, context, urls[i], item.image.device);
                planes[i].setOptionList(getHotspots());
                // Planes start muted when the plugin is interactive.
                planes[i].muteOnStart = interactive;
                planes[i].setStatusListener(player.getVideoListener());
                planes[0].setPreparedListener(new VideoFrameListener(this));
                planes[i].openVideo();
            }

        } else {
            Log.e(TAG, "String " + url + " does not contain |");
        }
    }

    public synchronized void render() {
        // A frame is drawn only when every plane has one ready, so the four strips appear
        // together.
        if (planes[0] != null && planes[1] != null && planes[2] != null && planes[3] != null
                && planes[0].isFrameReady() && planes[1].isFrameReady() && planes[2].isFrameReady() && planes[3].isFrameReady()) {
            if (projector != null) {
                // setup view port
                if (!bound) {
                    projector.bind(context);
                    bound = true;
                }
                int width = player.getWidth();
                int height = player.getHeight();
                // Example: a width of 1920 gives strips starting at 0, 480, 960 and 1440, each 480
                // pixels wide and the full height.
                int[][] offsets = {{0, 0}, {width / PLANE_COUNT, 0}, {width / 2, 0}, {width * 3 / PLANE_COUNT, 0}};
                for (int i = 0; i < PLANE_COUNT; i++) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                    GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                    // A plane that is not playing skips renderFrame, but its strip is still drawn.
                    if (planes[i] != null && planes[i].isPlaying()) {
                        planes[i].renderFrame();
                    }
                    GLES20.glViewport(offsets[i][0], offsets[i][1], width / PLANE_COUNT, height);
                    projector.drawPlane(width / PLANE_COUNT, height, i);
                }

                // notify view init
                if (player.getViewMode() != ViewMode.VIEWMODE_PLANE) {
                    player.setViewMode(ViewMode.VIEWMODE_PLANE);
                }

                // Without a listener, viewReady stays false, so this check repeats every frame
                // until one is set and notifyLoaded fires once.
                if (player.getListener() != null && !viewReady) {
                    viewReady = true;

                    player.notifyLoaded();
                }
            }
        }
    }

    /**
     * Applies to whichever planes exist, unlike the other control methods, which need all four.
     */
    public void setOption(int log_level) {
        for (int i = 0; i < PLANE_COUNT; i++) {
            if (planes[i] != null) {
                planes[i].setLogLevel(log_level);
            }
        }
    }

    public void startAll() {
        if (planes[0] != null && planes[1] != null && planes[2] != null && planes[3] != null) {
            for (int i = 0; i < PLANE_COUNT; i++) {
                planes[i].play();
            }
        }
    }

    public void stopAll() {
        if (planes[0] != null && planes[1] != null && planes[2] != null && planes[3] != null) {
            for (int i = 0; i < PLANE_COUNT; i++) {
                planes[i].refresh();
            }
        }
    }

    public void pauseAll() {
        if (planes[0] != null && planes[1] != null && planes[2] != null && planes[3] != null) {
            for (int i = 0; i < PLANE_COUNT; i++) {
                planes[i].pause();
            }
        }
    }

    public void resumeAll() {
        if (planes[0] != null && planes[1] != null && planes[2] != null && planes[3] != null) {
            for (int i = 0; i < PLANE_COUNT; i++) {
                planes[i].play();
            }
        }
    }

    /**
     * The same value goes to each plane's seekTo so the four videos move together.
     */
    public void seekAll(int percent) {
        if (planes[0] != null && planes[1] != null && planes[2] != null && planes[3] != null) {
            for (int i = 0; i < PLANE_COUNT; i++) {
                planes[i].seekTo(percent);
            }
        }
    }

    public void resetAll() {
        if (planes[0] != null && planes[1] != null && planes[2] != null && planes[3] != null) {
            for (int i = 0; i < PLANE_COUNT; i++) {
                planes[i].reopen();
            }
        }
    }

    /**
     * Counterpart of the glEnable in render; like every GLES20 call, it needs the GL context to be
     * current on the calling thread.
     */
    public synchronized void disableExternalTexture() {
        GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }
}
