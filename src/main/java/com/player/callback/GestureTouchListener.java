/*
 * Turns touch events into yaw, pitch and zoom changes on the shared GestureController. One finger
 * drags to rotate and two or more fingers pinch to zoom; a change in finger count resets the
 * tracking state, so a drag delta is never computed across a pinch. The first MOVE of each gesture
 * only records a baseline, and later MOVEs apply the difference from the previous event. The
 * method always returns true, so the view keeps receiving the rest of the event stream.
 */
package com.player.callback;

import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {

    final GestureController controller;

    GestureTouchListener(GestureController controller) {
        this.controller = controller;
    }

    // 触摸状态: 0 空闲, 1 单点拖拽, 2 多点缩放
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        final int pointerCount = event.getPointerCount();
        // getAction keeps the pointer-index bits, so secondary-pointer down and up events match no
        // case below and only refresh the last touch position.
        final int action = event.getAction();
        // 单点跟多点的事件处理
        if (pointerCount == 1 && controller.touchState != 1) {
            // 切换为单点拖拽，重置触摸状态
            controller.resetTouchState();
            // This also runs when one finger lifts during a pinch, so the drag baseline restarts
            // at the remaining finger instead of jumping.
            controller.lastTouchX = event.getX();
            controller.lastTouchY = event.getY();
        } else if (pointerCount > 1 && controller.touchState != 2) {
            // 切换为多点缩放，重置触摸状态
            controller.resetTouchState();
        }

        switch (action) {
            // Lifting the last finger clears the state, so the next gesture starts from a new
            // baseline.
            case MotionEvent.ACTION_UP:
                // 重置触摸状态
                controller.resetTouchState();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1) {
                    // 单点拖拽
                    if (controller.touchState == 0) {
                        // The first single-finger MOVE only enters the drag state and records its
                        // position; rotation starts on the next MOVE.
                        controller.touchState = 1;
                        controller.lastTouchX = event.getX();
                        controller.lastTouchY = event.getY();
                        break;
                    }
                    float currentX = event.getX();
                    float currentY = event.getY();
                    final float deltaX = currentX - controller.lastTouchX;
                    final float deltaY = currentY - controller.lastTouchY;

                    // For example, a 100 px horizontal move adds 0.25 to yaw, which is then
                    // clamped to [-0.8, 0.8].
                    controller.yaw += deltaX * 0.0025;
                    if (controller.yaw > 0.8f) {
                        controller.yaw = 0.8f;
                    }
                    if (controller.yaw < -0.8f) {
                        controller.yaw = -0.8f;
                    }
                    // Pitch only follows vertical drags while zoom is above 1.3; at lower zoom any
                    // drag forces it back to 0.
                    if (controller.zoom > 1.3f) {
                        controller.pitch -= deltaY * 0.0025;
                    } else {
                        controller.pitch = 0;
                    }
                    if (controller.pitch > 0.8f) {
                        controller.pitch = 0.8f;
                    }
                    if (controller.pitch < -0.8f) {
                        controller.pitch = -0.8f;
                    }
                } else {
                    // 多点缩放
                    if (controller.touchState == 0) {
                        // The first multi-finger MOVE only records the spacing as the pinch
                        // baseline.
                        controller.touchState = 2;
                        controller.lastPinchSpacing = controller.getPointerSpacing(event);
                        break;
                    }
                    float currentPinchSpacing = controller.getPointerSpacing(event);
                    // Spacing changes of 2 px or less are ignored, and the baseline still moves on
                    // below, so these small steps are discarded rather than summed.
                    if (Math.abs(currentPinchSpacing - controller.lastPinchSpacing) > 2.0f) {
                        controller.zoomByDistance(currentPinchSpacing, controller.lastPinchSpacing);
                    }
                    controller.lastPinchSpacing = currentPinchSpacing;
                }
                break;
        }
        // This runs after every event, including UP, so the zeroed position set by resetTouchState
        // is replaced at once; with several fingers getX() reads pointer index 0.
        controller.lastTouchX = event.getX();
        controller.lastTouchY = event.getY();
        return true;
    }
}
