/*
 * Routes sensor events to a SensorReader2. Accelerometer samples update its gravity estimate and,
 * when enabled, the EKF. Magnetometer samples are copied into its magnetometer array. Gyroscope
 * samples are bias-corrected, reduced to a squared magnitude for the rotation callback, then
 * integrated and, when enabled, fed to the EKF. Orientation-sensor events are received but
 * ignored.
 */
package com.player.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class SensorEventHandler implements SensorEventListener{
    final SensorReader2 reader;
    SensorEventHandler(SensorReader2 reader){
        this.reader = reader;
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            reader.handleAccelerometer(event);
            if (reader.ekfEnabled)
                reader.orientationEkf.processAcc(event.values, event.timestamp);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            reader.magnetometer[0] = event.values[0];
            reader.magnetometer[1] = event.values[1];
            reader.magnetometer[2] = event.values[2];
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // The bias is subtracted from event.values itself, so handleGyroscope and the EKF both
            // see the corrected rates.
            event.values[0] -= reader.gyroBias[0];
            event.values[1] -= reader.gyroBias[1];
            event.values[2] -= reader.gyroBias[2];
            // A sum of squares with no square root; for example, rates (3, 4, 0) give 25.
            reader.gyroMagnitude = event.values[0] * event.values[0] + event.values[1]
                    * event.values[1] + event.values[2] * event.values[2];
            if (reader.rotationCallback != null) {
                reader.rotationCallback.onCallback(reader.gyroMagnitude);
            }
            // Only the sign of the x rate is used, and a rate of exactly zero counts as reverse.
            if (event.values[0] >= 0) {
                reader.reverseRotation = true;
            } else {
                reader.reverseRotation = false;
            }
            reader.handleGyroscope(event);
            // The EKF gets the same event timestamp that handleGyroscope uses for its own
            // integration.
            if (reader.ekfEnabled)
                reader.orientationEkf.processGyro(event.values, event.timestamp);

        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

        }
    }
}
