/*
 * Turns touch input on a view into panorama camera angles and field of view. onTouch reads the
 * view mode, renderer and view config from the GLRenderer. One-finger drags change yaw and pitch,
 * two-finger pinches change fov or are passed to controller.handleScroll, and quick or long still
 * presses fire tap and long-press callbacks on release. getOrientation adds gyroscope attitude to
 * the touch angles and setOrientation reverses this, with the orientation array holding the
 * offset. touchMode, lastX/lastY and pinchDistance carry gesture state between events.
 */
package com.player.panorama;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.player.callback.GyroSensor;
import com.player.data.model.ImageInfo;
import com.player.data.model.ViewInfo;
import com.player.render.BaseRenderer;

public class PanoTouchListener implements View.OnTouchListener{

    /**
     * lastX/lastY hold the last applied drag point and pinchDistance the finger spread at the
     * previous pinch event. resetTouchState zeroes all three.
     */
    private float lastX, lastY, pinchDistance;
    protected final int MODE_IDLE = 0;
    protected final int MODE_SINGLE = 1;
    protected final int MODE_PINCH = 2;
    protected int touchMode = MODE_IDLE;
    /**
     * fov starts at 90 and is clamped to config.minFov/maxFov only when a pinch changes it, while
     * setFov stores its value unclamped.
     */
    private float fov = 90;
    boolean zoomEnabled = true;
    boolean gyroEnabled = false;
    boolean dragEnabled = true;
    public float yaw, pitch;
    // Animated by EffectController through SceneParamAccessor.
    public float scale = 1.0f, offset;
    /**
     * Holds the last gyro attitude: index 0 rotates the drag direction, and indexes 1 and 2 offset
     * pitch and yaw.
     */
    protected float[] orientation;
    private int downX, downY;
    private long touchDownTime;
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    OnTapListener tapListener;
    OnLongPressListener longPressListener;
    GLRenderer controller;
    Context context;
    long timestamp;

    public PanoTouchListener(Context context, GLRenderer controller) {
        this.context = context;
        this.controller = controller;
        orientation = new float[3];
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void setGyroEnabled(boolean enabled) {
        gyroEnabled = enabled;
        if (gyroEnabled) {
            GyroSensor.start(context);
        } else {
            GyroSensor.stop();
        }
    }

    /**
     * With the gyro on and an attitude available, this returns the attitude added to the touch
     * pitch/yaw and keeps the attitude in orientation. Otherwise the stored attitude is folded
     * into pitch and yaw once and then cleared, so the angles do not jump when the gyro stops. For
     * example, pitch 0.2 with a last attitude[1] of 0.5 becomes 0.7, the value the gyro path last
     * returned.
     */
    public float[] getOrientation() {
        if (gyroEnabled) {
            // gyro
            float[] attitude = GyroSensor.getAttitude();
            if (attitude != null) {
                orientation = attitude;
                return new float[] {
                        attitude[0], pitch + attitude[1], yaw + attitude[2]
                };
            }
        }

        pitch += orientation[1];
        yaw += orientation[2];

        orientation[0] = 0;
        orientation[1] = 0;
        orientation[2] = 0;
        
        return new float[] {
                0, pitch, yaw
        };
    }

    /**
     * This is the inverse of getOrientation. With the gyro on, it subtracts the current attitude
     * so the next getOrientation returns values again; values[1] = 1.0 with attitude[1] = 0.3
     * gives pitch 0.7. If the gyro is on but no attitude is available, nothing changes.
     */
    public void setOrientation(float[] values) {
        if (gyroEnabled) {
            float[] attitude = GyroSensor.getAttitude();
            if (attitude != null) {
                pitch = values[1] - attitude[1];
                yaw = values[2] - attitude[2];
                orientation[0] = attitude[0];
                orientation[1] = attitude[1];
                orientation[2] = attitude[2];
            }
        } else {
            pitch = values[1];
            yaw = values[2];
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        ViewMode viewMode = controller.viewMode;
        BaseRenderer state = controller.renderer;
        ViewInfo config = controller.config;
        ImageInfo sconfig = null;

        if (state != null) {
            sconfig = state.sphereConfig;
        }

        // getAction() is not masked, so ACTION_POINTER_DOWN/UP values match no case below and only
        // pass through the finger-count check.
        int action = event.getAction();

        int touchCount = event.getPointerCount();

        // A change in finger count drops the current gesture. Returning to one finger re-anchors
        // at this point, and more than one finger resets to idle so the next move starts a pinch.
        if (touchCount == 1 && touchMode != MODE_SINGLE) {
            resetTouchState();
            lastX = event.getX();
            lastY = event.getY();
        } else if (touchCount > 1 && touchMode != MODE_PINCH) {
            resetTouchState();
        }

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                touchDownTime = System.currentTimeMillis();
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {

                int upX = (int) event.getRawX();
                int upY = (int) event.getRawY();

                long timeEscape = System.currentTimeMillis() - touchDownTime;

                // A tap is a release before the tap timeout within 50 raw px of the down point. A
                // long press is a hold of at least the long-press timeout within 10 px, reported
                // only on release. ACTION_CANCEL is tested the same way.
                if (timeEscape < tapTimeout && Math.abs(upX - downX) < 50 && Math.abs(upY - downY) < 50) {
                    // tap event
                    if (tapListener != null) {
                        tapListener.onTap(event.getRawX(), event.getRawY());
                    }
                } else if (timeEscape >= longPressTimeout && Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                    if (longPressListener != null) {
                        longPressListener.onLongPress(event.getRawX(), event.getRawY());
                    }
                }

                if (dragEnabled) {
                    resetTouchState();
                }

            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (!dragEnabled) {
                    return true;
                }

                if (touchCount == 1) {

                    // The first one-finger move only records the anchor, and rotation starts with
                    // the next move.
                    if (touchMode == MODE_IDLE) {
                        touchMode = MODE_SINGLE;
                        lastX = event.getX();
                        lastY = event.getY();
                        return true;
                    }

                    float newX = event.getX();
                    float newY = event.getY();

                    float directionX = newX - lastX;
                    float directionY = newY - lastY;

                    // Moves of 5 px or less (|dx|+|dy|) leave lastX/lastY unchanged, so small
                    // steps add up: three 2 px moves apply as one 6 px move on the third event.
                    if ((Math.abs(directionX) + Math.abs(directionY)) > 5 && sconfig != null) {

                        lastX = newX;
                        lastY = newY;

                        // The drag vector is rotated by orientation[0]. Once getOrientation has
                        // cleared it, sin is 0 and cos is 1, so dx feeds yaw and dy feeds pitch
                        // directly.
                        float rx = orientation[0];

                        float sin = (float) Math.sin(rx);
                        float cos = (float) Math.cos(rx);
                        if (( ViewMode.VIEWMODE_FISHEYE) == viewMode) {

                            if (sconfig.sphereAngle == 360) {
                                if (sconfig.rotateZ == -90f
                                        || sconfig.rotateZ == -180f) {
                                    yaw += (directionX * cos + directionY * sin) * 0.0015;
                                } else {
                                    // Only directionX is clamped to ±200 px, which caps the
                                    // unrotated yaw step at 0.6 per event at rate 0.003. The
                                    // clamped value also feeds the pitch step below.
                                    if (directionX > 200) {
                                        directionX = 200;
                                    }

                                    if (directionX < -200) {
                                        directionX = -200;
                                    }

                                    yaw += (directionX * cos + directionY * sin) * 0.003;
                                }
                            } else {
                                if (directionX > 200) {
                                    directionX = 200;
                                }

                                if (directionX < -200) {
                                    directionX = -200;
                                }

                                yaw += (directionX * cos + directionY * sin) * 0.003;
                            }
                        } else {
                            if (directionX > 200) {
                                directionX = 200;
                            }

                            if (directionX < -200) {
                                directionX = -200;
                            }

                            yaw += (directionX * cos + directionY * sin) * 0.003;
                        }

                        // Pitch moves only while it is below π/2 going up or above -π/2 going
                        // down, so it can overshoot by one step. From 1.56, a 30 px drag (cos 1)
                        // adds 0.06 to reach 1.62, after which further positive directionY is
                        // ignored.
                        if ((pitch < Math.PI / 2.0f && directionY > 0)
                                || (pitch > -Math.PI / 2.0f && directionY < 0)) {
                            pitch += (-directionX * sin + directionY * cos) * 0.002;
                        }
                    }
                } else if (touchMode == MODE_IDLE) {
                    touchMode = MODE_PINCH;
                    pinchDistance = pinchDistance(event);
                    return true;
                } else if (zoomEnabled && state != null && sconfig != null) {

                    float distance = pinchDistance(event);
                    // diffDistance is the previous spread minus the current one, so spreading the
                    // fingers gives a negative value and lowers fov: going from 300 px to 350 px
                    // gives -50, so fov 90 becomes 80.
                    float diffDistance = pinchDistance - distance;
                    pinchDistance = distance;

                    if (( ViewMode.VIEWMODE_FISHEYE) == viewMode) {

                        if (sconfig.sphereAngle == 360) {
                            if (sconfig.rotateZ == -90f
                                    || sconfig.rotateZ == -180f) {
                                // Here the spread change goes to the controller instead, and fov
                                // is left unchanged.
                                controller.handleScroll(diffDistance);
                            } else if (config != null) {
                                //fish eye
                                fov = fov + 0.2f * diffDistance;
                                if (fov > config.maxFov) {
                                    fov = config.maxFov;
                                } else if (fov < config.minFov) {
                                    fov = config.minFov;
                                }
                            }
                        } else if (config != null) {
                            //the standard fisheye
                            fov = fov + 0.2f * diffDistance;
                            if (fov > config.maxFov) {
                                fov = config.maxFov;
                            } else if (fov < config.minFov) {
                                fov = config.minFov;
                            }
                        }

                    } else {

                        if (config != null) {
                            fov = fov + 0.2f * diffDistance;
                            if (fov > config.maxFov) {
                                fov = config.maxFov;
                            } else if (fov < config.minFov) {
                                fov = config.minFov;
                            }
                        }
                    }
                }
            }
            break;
        }

        return true;
    }

    private void resetTouchState() {
        pinchDistance = 0;
        lastX = 0;
        lastY = 0;
        touchMode = MODE_IDLE;
    }

    /**
     * This uses pointers 0 and 1 only, and is reached only with at least two pointers down.
     */
    private float pinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void setTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    public void setLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public float getFov() {
        return fov;
    }

    public void setFov(float fov) {
        this.fov = fov;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public boolean isGyroEnabled() {
        return gyroEnabled;
    }

    public interface OnTapListener {
        void onTap(float x, float y);
    }

    public interface OnLongPressListener {
        void onLongPress(float x, float y);
    }
}
