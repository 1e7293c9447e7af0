// Stand-in for the LightCycle capture library's LightCycleRenderer: the GL renderer of the capture view; the stand-in draws nothing with GL: it sets up the overlay for the view's size, draws it on the view's canvas and passes it the touches.
package com.google.android.apps.lightcycle.panorama;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.google.android.apps.lightcycle.opengl.Shader;
import com.google.android.apps.lightcycle.sensor.DeviceOrientationDetector;

public class LightCycleRenderer {
    private final Context context;
    private final RenderedGui gui;
    private final Shader shader = new Shader();
    private final DeviceOrientationDetector orientationDetector = new DeviceOrientationDetector();
    private boolean guiReady;

    public LightCycleRenderer(Context context, RenderedGui gui, boolean useRealtimeAlignment) {
        this.context = context;
        this.gui = gui;
    }

    RenderedGui getGui() {
        return gui;
    }

    /** Sets the overlay up once, at the first size the view gets. */
    void onSurfaceChanged(int width, int height) {
        if (!guiReady && width > 0 && height > 0) {
            guiReady = true;
            gui.init(context, shader, width, height, orientationDetector);
        }
    }

    /** Draws the overlay over the view's frame, as the library draws it with GL over the camera's. */
    void draw(Canvas canvas) {
        if (guiReady) {
            GuiManager.canvas = canvas;
            gui.draw(null);
            GuiManager.canvas = null;
        }
    }

    boolean handleEvent(MotionEvent event) {
        return guiReady && gui.handleEvent(event);
    }
}
