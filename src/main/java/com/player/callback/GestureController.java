/*
 * Holds the view state that touch gestures change (zoom, yaw, pitch) together with the
 * touch-tracking fields that GestureTouchListener reads and writes directly. The controller
 * creates one listener bound to itself and hands it out through getTouchListener for attaching to
 * a View. zoomByDistance keeps zoom within [0.5, 3], while yaw and pitch limits are applied in the
 * listener.
 */
package com.player.callback;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class GestureController {

    public float zoom = 1.0f;
    public float yaw = 0f;
    public float pitch = 0f;
    private final int STATE_IDLE = 0;
    private final int STATE_DRAG = 1;
    private final int STATE_PINCH = 2;
    private View.OnTouchListener touchListener = new GestureTouchListener(this);
    float lastTouchX;
    float lastTouchY;
    int touchState = STATE_IDLE;
    float lastPinchSpacing = 0f;

    /**
     * Used only to read display metrics in zoomByDistance.
     */
    Context context;

    public GestureController(Context context) {
        this.context = context;
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * 重置点击状态
     */
    final void resetTouchState() {
        lastPinchSpacing = 0f;
        lastTouchX = 0f;
        lastTouchY = 0f;
        touchState = STATE_IDLE;
    }

    /**
     * 获取两点的坐标间隔长度
     */
    final float getPointerSpacing(MotionEvent event) {
        // Requires at least two pointers; only indices 0 and 1 are measured, so a third finger
        // does not affect the spacing.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 改变相机 zoom 系数
     *
     * @param currentDistance 本次移动距离
     * @param lastDistance    上一次移动距离
     */
    final void zoomByDistance(float currentDistance, float lastDistance) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        double distance = Math.sqrt(screenHeight * screenHeight + screenWidth * screenWidth);
        // The zoom change is five times the spacing change divided by the screen diagonal. On a
        // 1080x1920 screen the diagonal is about 2202.9, so spreading the fingers by 100 px adds
        // 100 * 2.5 / 2202.9 * 2 ≈ 0.227 to zoom.
        zoom = (float) ((currentDistance - lastDistance) * 2.5f / distance * 2.0 + zoom);
        if (zoom > 3) {
            zoom = 3;
        } else if (zoom < 0.5) {
            zoom = 0.5f;
        }
    }
}
