// Stand-in for the LightCycle capture library's Button: an overlay button drawn and sized from its images, which tells its subscribers when tapped.
package com.google.android.apps.lightcycle.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.apps.lightcycle.opengl.Shader;
import com.google.android.apps.lightcycle.sensor.DeviceOrientationDetector;

public class Button extends MessageSender implements GuiElement {
    private final RectF bounds = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap up;
    private Bitmap down;
    private boolean visible = true;
    private boolean enabled = true;

    public Button(DeviceOrientationDetector orientationDetector) {
    }

    /**
     * Places the button with its centre at position, given as fractions of the view's width and
     * height; its size is the up image's size times unitSize pixels.
     */
    public void init(Context context, int resourceUp, int resourceDown, PointF position, float unitSize,
                     Shader shader, int uiWidth, int uiHeight) {
        up = BitmapFactory.decodeResource(context.getResources(), resourceUp);
        down = BitmapFactory.decodeResource(context.getResources(), resourceDown);
        float halfWidth = (up == null ? 0 : up.getWidth()) * unitSize / 2;
        float halfHeight = (up == null ? 0 : up.getHeight()) * unitSize / 2;
        float x = position.x * uiWidth;
        float y = position.y * uiHeight;
        this.bounds.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    /** The down image while pressed, the up image otherwise; faded while disabled. */
    @Override
    public void draw(Canvas canvas, boolean pressed) {
        Bitmap image = pressed && enabled ? down : up;
        if (image != null) {
            paint.setAlpha(enabled ? 255 : 100);
            canvas.drawBitmap(image, null, bounds, paint);
        }
    }

    @Override
    public void click() {
        if (enabled) {
            notifyAll(0, 0, "");
        }
    }
}
