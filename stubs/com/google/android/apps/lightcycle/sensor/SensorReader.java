// Stand-in for the LightCycle capture library's SensorReader: feeds the accelerometer and gyroscope into the orientation filter.
package com.google.android.apps.lightcycle.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorReader {
    private final OrientationEKF orientationEkf = new OrientationEKF();
    private final float[] gyroSum = new float[3];
    private boolean ekfEnabled = true;
    private long lastGyroTimestamp;
    private SensorManager sensorManager;

    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (ekfEnabled) {
                    orientationEkf.processAcc(event.values, event.timestamp);
                }
            } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                synchronized (gyroSum) {
                    if (lastGyroTimestamp != 0) {
                        float dt = (event.timestamp - lastGyroTimestamp) * 1e-9f;
                        for (int i = 0; i < 3; i++) {
                            gyroSum[i] += event.values[i] * dt;
                        }
                    }
                    lastGyroTimestamp = event.timestamp;
                }
                if (ekfEnabled) {
                    orientationEkf.processGyro(event.values, event.timestamp);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void start(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE}) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
    }

    /** Whether the sensors feed the orientation filter. */
    public void enableEkf(boolean enable) {
        ekfEnabled = enable;
    }

    public void setHeadingDegrees(double degrees) {
        orientationEkf.setHeadingDegrees(degrees);
    }

    public double getHeadingDegrees() {
        return orientationEkf.getHeadingDegrees();
    }

    /** The filter's device-to-world rotation as a column-major 4x4 GL matrix. */
    public float[] getFilterOutput() {
        double[] matrix = orientationEkf.getGLMatrix();
        float[] output = new float[16];
        for (int i = 0; i < 16; i++) {
            output[i] = (float) matrix[i];
        }
        return output;
    }

    /** The gyroscope's angles in radians about the device axes since the last call. */
    public float[] getAndResetGyroData() {
        synchronized (gyroSum) {
            float[] data = gyroSum.clone();
            gyroSum[0] = 0;
            gyroSum[1] = 0;
            gyroSum[2] = 0;
            return data;
        }
    }
}
