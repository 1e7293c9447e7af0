// Stand-in for the LightCycle capture library's LightCycleRenderer: the GL renderer of the capture view; the stand-in draws nothing with GL and only sets up the overlay for the view's size and passes it the touches.
package com.google.android.apps.lightcycle.panorama;

import android.content.Context;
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

    boolean handleEvent(MotionEvent event) {
        return guiReady && gui.handleEvent(event);
    }
}
