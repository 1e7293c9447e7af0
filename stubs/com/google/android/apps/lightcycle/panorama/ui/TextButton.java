// Stand-in for the LightCycle capture library's TextButton: a text tip of the overlay, which takes no touches.
package com.google.android.apps.lightcycle.panorama.ui;

import android.content.Context;
import android.graphics.PointF;

import com.google.android.apps.lightcycle.opengl.Shader;
import com.google.android.apps.lightcycle.panorama.GuiElement;
import com.google.android.apps.lightcycle.sensor.DeviceOrientationDetector;

public class TextButton implements GuiElement {
    private boolean visible = true;

    public TextButton(DeviceOrientationDetector orientationDetector) {
    }

    public void init(Context context, String text, PointF position, float scale, Shader shader,
                     int uiWidth, int uiHeight, int width, int height) {
        // the stand-in draws no overlay, so only the visibility is kept
    }

    public void setPosition(PointF position) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean contains(float x, float y) {
        return false;
    }

    @Override
    public void click() {
    }
}
