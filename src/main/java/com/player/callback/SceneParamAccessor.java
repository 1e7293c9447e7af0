/*
 * Lets the Universal Tween Engine animate a GLRenderer. The engine calls getValues to read the
 * current values of a parameter group and setValues to write interpolated ones, and both cast the
 * target to GLRenderer and hand off to readParams or writeParams. The kind constant selects which
 * group of renderer and touch-listener fields is read or written. readParams returns how many
 * array slots it filled, which tells the engine how many values to interpolate. Both methods are
 * synchronized on the accessor instance, so reads and writes through one accessor do not overlap.
 * A null widget or a null renderer makes a read return 0 and a write do nothing.
 */
package com.player.callback;

import com.player.panorama.GLRenderer;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * 用于静态读取场景当前参数、设置场景参数的类。
 */
public class SceneParamAccessor implements TweenAccessor {
    /**
     * Tween type codes passed as kind; a kind without a case in the switches leaves params
     * untouched and returns 0.
     */
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    public static final int KIND_9 = 9;


    @Override
    public int getValues(Object obj, int kind,float[] params) {
        // A target that is not a GLRenderer throws ClassCastException here.
        return this.readParams((GLRenderer) obj, kind, params); // 委托
    }

    @Override
    public void setValues(Object obj, int kind, float[] params) {
        this.writeParams((GLRenderer) obj, kind, params); // 委托
    }

    /**
     * 读取参数
     *
     * @return 读取到数组的有效个数。
     */

    public synchronized int readParams(GLRenderer widget, int kind, float[] params) {
        // params must have room for the returned count, up to 5 slots for KIND_6; getOrientation()
        // is called again for each slot that reads it.
        int ret = 0;
        if ((null != widget) && (null != widget.renderer)) {
            switch (kind) {
                case KIND_1:
                    ret = 1;
                    params[0] = widget.touchListener.yaw;
                    break;
                case KIND_2:
                    ret = 2;
                    params[0] = widget.touchListener.yaw;
                    params[1] = widget.renderer.playStatus;
                    break;
                // Pitch channel: reads orientation index 1 with the play status, and the matching
                // write goes through setPitch.
                case KIND_3:
                    ret = 2;
                    params[0] = widget.touchListener.getOrientation()[1];
                    params[1] = widget.renderer.playStatus;
                    break;
                // The write side of KIND_4 does not mirror this read: params[1] goes to both
                // setPitch and renderer.pitch, and params[2] goes to touchListener.offset and
                // renderer.yaw.
                case KIND_4:
                    ret = 4;
                    params[0] = widget.touchListener.yaw;
                    params[1] = widget.touchListener.getOrientation()[1];
                    params[2] = widget.touchListener.getOrientation()[2];
                    params[3] = widget.renderer.playStatus;
                    break;

                // Same first four values as KIND_4, plus the buffer percentage in slot 4.
                case KIND_6:
                    ret = 5;
                    params[0] = widget.touchListener.yaw;
                    params[1] = widget.touchListener.getOrientation()[1];
                    params[2] = widget.touchListener.getOrientation()[2];
                    params[3] = widget.renderer.playStatus;
                    params[4] = widget.renderer.bufferPercent;
                    break;
                // Horizontal and vertical renderer scale, read and written as one pair.
                case KIND_7:
                    ret = 2;
                    params[0] = widget.renderer.scaleX;
                    params[1] = widget.renderer.scaleY;
                    break;
                case KIND_8:
                    ret = 1;
                    params[0] = widget.touchListener.scale;
                    break;
                case KIND_9:
                    ret = 1;
                    params[0] = widget.touchListener.offset;
                    break;
            }
        }
        return ret;
    }

    /**
     * 写入参数
     */
    public synchronized void writeParams(GLRenderer widget, int kind, float[] params) {
        // Each write reads as many params entries as the matching read fills, so a shorter array
        // throws ArrayIndexOutOfBoundsException.
        if ((null != widget) && (null != widget.renderer)) {
            switch (kind) {
                case KIND_1:
                    widget.touchListener.setYaw(params[0]);
                    break;
                case KIND_2:
                    widget.touchListener.setYaw(params[0]);
                    widget.renderer.playStatus = params[1];
                    break;
                case KIND_3:
                    widget.touchListener.setPitch(params[0]);
                    widget.renderer.playStatus = params[1];
                    break;
                case KIND_4:
                    widget.touchListener.setYaw(params[0]);
                    widget.touchListener.setPitch(params[1]);
                    widget.renderer.pitch = params[1];
                    widget.touchListener.offset = params[2];
                    widget.renderer.yaw = params[2];
                    widget.renderer.playStatus = params[3];
                    break;
                case KIND_6:
                    widget.touchListener.setYaw(params[0]);
                    widget.renderer.pitch = params[1];
                    widget.renderer.yaw = params[2];
                    widget.renderer.playStatus = params[3];
                    widget.renderer.bufferPercent = params[4];
                    // A new array is built on each write with element 0 set to 0, so any earlier
                    // value at orientation index 0 is replaced.
                    float[] rotation = new float[]{0, params[1], params[2]};
                    widget.touchListener.setOrientation(rotation);
                    break;
                case KIND_7:
                    widget.renderer.scaleX = params[0];
                    widget.renderer.scaleY = params[1];
                    break;
                case KIND_8:
                    widget.touchListener.scale = params[0];
                    break;
                case KIND_9:
                    widget.touchListener.offset = params[0];
                    break;
            }
        }
    }

}
