// Stand-in for the LightCycle capture library's ColorButton: a coloured bar of the overlay across its width, which takes no touches.
package com.google.android.apps.lightcycle.panorama.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.android.apps.lightcycle.opengl.Shader;
import com.google.android.apps.lightcycle.panorama.GuiElement;
import com.google.android.apps.lightcycle.sensor.DeviceOrientationDetector;

public class ColorButton implements GuiElement {
    private final Paint paint = new Paint();
    private final PointF position = new PointF();
    private boolean visible = true;
    private int uiWidth;
    private int uiHeight;
    private int width;
    private int height;

    public ColorButton(DeviceOrientationDetector orientationDetector) {
    }

    public void init(Context context, int color, PointF position, float scale, Shader shader,
                     int uiWidth, int uiHeight, int width, int height) {
        paint.setColor(color);
        this.uiWidth = uiWidth;
        this.uiHeight = uiHeight;
        this.width = Math.round(width * scale);
        this.height = Math.round(height * scale);
        setPosition(position);
    }

    /** The bar's left edge and its middle's height, as fractions of the view's width and height. */
    public void setPosition(PointF position) {
        this.position.set(position);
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

    @Override
    public void draw(Canvas canvas, boolean pressed) {
        float left = position.x * uiWidth;
        float top = position.y * uiHeight - height / 2f;
        canvas.drawRect(left, top, left + width, top + height, paint);
    }
}
