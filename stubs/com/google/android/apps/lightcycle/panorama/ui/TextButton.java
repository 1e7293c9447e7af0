// Stand-in for the LightCycle capture library's TextButton: a text tip of the overlay, a line of text on a dark band, centred across the view at its height, which takes no touches.
package com.google.android.apps.lightcycle.panorama.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.google.android.apps.lightcycle.opengl.Shader;
import com.google.android.apps.lightcycle.panorama.GuiElement;
import com.google.android.apps.lightcycle.sensor.DeviceOrientationDetector;

public class TextButton implements GuiElement {
    private final Paint band = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PointF position = new PointF();
    private boolean visible = true;
    private String text = "";
    private int uiHeight;
    private int width;

    public TextButton(DeviceOrientationDetector orientationDetector) {
    }

    public void init(Context context, String text, PointF position, float scale, Shader shader,
                     int uiWidth, int uiHeight, int width, int height) {
        this.text = text;
        this.uiHeight = uiHeight;
        this.width = Math.round(width * scale);
        band.setColor(0x99000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(height * scale / 3f);
        setPosition(position);
    }

    /** Only the height counts, as a fraction of the view's height: the tip is centred across the view. */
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
        float middle = canvas.getWidth() / 2f;
        float y = position.y * uiHeight;
        float size = textPaint.getTextSize();
        float half = Math.min(width, textPaint.measureText(text) + size) / 2;
        canvas.drawRect(middle - half, y - size * 0.8f, middle + half, y + size * 0.8f, band);
        canvas.drawText(text, middle, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
