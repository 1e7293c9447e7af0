package com.player.callback;

import android.content.Context;

import com.player.sensor.SensorReader2;

/**
 * Device attitude for the gyro mode, read from one shared SensorReader2 while started.
 */
public class GyroSensor {
    /**
     * Set by PanoPlayerSurfaceView from the screen orientation; in landscape the device's pitch
     * and roll axes swap.
     */
    public static boolean isLandscape = false;
    private static SensorReader2 reader;

    public static synchronized void start(Context context) {
        if (reader == null) {
            reader = new SensorReader2();
            reader.start(context);
        }
    }

    public static synchronized void stop() {
        if (reader != null) {
            reader.stop();
            reader = null;
        }
    }

    /**
     * {roll, pitch, azimuth} in radians, or null while stopped or before the first sensor sample.
     */
    public static synchronized float[] getAttitude() {
        if (reader == null || !reader.isGyroReady()) {
            return null;
        }
        float[] degrees = reader.getOrientationDegrees();
        float pitch = isLandscape ? degrees[2] : degrees[1];
        float roll = isLandscape ? degrees[1] : degrees[2];
        return new float[]{
                (float) Math.toRadians(roll),
                (float) Math.toRadians(pitch),
                (float) Math.toRadians(degrees[0])};
    }
}
