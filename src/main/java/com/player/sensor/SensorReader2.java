/*
 * Fuses device sensors into gravity, heading and rotation-matrix readings for rendering. start
 * enables an OrientationHandler for screen rotation and reads the first camera's orientation. It
 * registers a SensorEventHandler for the accelerometer and magnetometer, plus the gyroscope or,
 * when there is none, the orientation sensor; stop unregisters both listeners. The handler calls
 * handleAccelerometer and handleGyroscope, which low-pass gravity and integrate gyro angles, and
 * also feeds an OrientationEKF. The getters build matrices and headings from smoothed gravity and
 * the magnetometer, or from the EKF when start found a gyroscope.
 */
package com.player.sensor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.OrientationEventListener;

import com.google.android.apps.lightcycle.math.Vector3;
import com.google.android.apps.lightcycle.sensor.OrientationEKF;
import com.google.android.apps.lightcycle.util.Callback;
import com.google.android.apps.lightcycle.util.LG;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class SensorReader2 {
    private static final String TAG = "SensorReader";
    private WeakReference<Context> contextRef;
    /**
     * Weight of each new accelerometer sample in the gravity low-pass filter; 0.15 keeps 85% of
     * the previous estimate.
     */
    private float smoothing = 0.15f;
    private Vector3 accelerometer = new Vector3();
    /**
     * Squared bias-corrected rate of the latest gyroscope sample, written by SensorEventHandler.
     */
    float gyroMagnitude = 0.0f;
    OrientationEKF orientationEkf = new OrientationEKF();
    private OrientationEventListener orientationListener;
    /**
     * False after start until the first accelerometer sample seeds gravity directly instead of
     * blending into it.
     */
    private boolean gyroReady = false;
    private Vector3 gravity = new Vector3();
    float[] magnetometer = new float[3];
    /**
     * Subtracted in place from every gyroscope sample; start zeroes it.
     */
    float[] gyroBias = new float[]{0, 0, 0};
    /**
     * Nanosecond timestamp of the previous gyroscope sample; 0 means none since start, so the
     * first sample only records its time.
     */
    private long lastGyroTimestamp = 0;
    /**
     * Degrees to rotate the GL matrix about z. Stays 90 unless start finds a camera, then becomes
     * the first camera's mounting orientation, except on one device model where it is forced back
     * to 90.
     */
    private float cameraOrientation = 90f;
    private int gyroSampleCount = 0;
    /**
     * Integrated angle (rate times seconds) per axis since the last getAndResetGyroSum, guarded by
     * this object's monitor.
     */
    private float gyroSum[] = new float[3];
    /**
     * Set by start when a gyroscope exists; switches getGlRotationMatrix, getHeadingDegrees and
     * setHeading to the EKF.
     */
    private boolean useEkfMatrix = false;
    /**
     * Added to the raw heading on the non-EKF path; setHeading adjusts it.
     */
    private float headingOffset = 0.0f;
    int screenRotation = 0;
    boolean reverseRotation = false;
    private final SensorEventListener sensorListener = new SensorEventHandler(this);
    private SensorManager sensorManager = null;

    Callback<Float> rotationCallback = null;
    /**
     * Reused by getGlRotationMatrix, so each call overwrites the array returned by the previous
     * call.
     */
    private float[] rotationMatrix = new float[16];
    /**
     * When false, sensor samples are no longer fed to the EKF, though the getters still read from
     * it when useEkfMatrix is set.
     */
    boolean ekfEnabled = true;

    void handleAccelerometer(SensorEvent event) {
        accelerometer.set(event.values[0], event.values[1], event.values[2]);
        if (!gyroReady) {
            gravity.set(event.values[0], event.values[1], event.values[2]);
            gyroReady = true;
        } else {
            // An exponential low-pass; with smoothing 0.15, a previous x of 9.8 and a new sample
            // of 0 give 0.15*0 + 0.85*9.8 = 8.33.
            gravity.x = smoothing * event.values[0] + (1 - smoothing) * gravity.x;
            gravity.y = smoothing * event.values[1] + (1 - smoothing) * gravity.y;
            gravity.z = smoothing * event.values[2] + (1 - smoothing) * gravity.z;
        }
    }

    final void handleGyroscope(SensorEvent event) {
        if (lastGyroTimestamp != 0) {
            // Nanoseconds to seconds; samples 5,000,000 ns apart give dT = 0.005, so a rate of 2
            // adds 0.01 to the sum.
            final float dT = (event.timestamp - lastGyroTimestamp)
                    * (1.0f / 1000000000.0f);
            // Shares its monitor with getAndResetGyroSum, so a sample is never split across a
            // read-and-clear.
            synchronized (this) {
                gyroSum[0] += event.values[0] * dT;
                gyroSum[1] += event.values[1] * dT;
                gyroSum[2] += event.values[2] * dT;
                gyroSampleCount++;
            }
        }
        lastGyroTimestamp = event.timestamp;
    }

    /**
     * Returns the flag SensorEventHandler set from the sign of the latest gyroscope x rate, and
     * logs which way it points.
     */
    public boolean isReverseRotation() {
        if (reverseRotation) {
            Log.i(TAG, "手机逆时针旋转");
        } else {
            Log.i(TAG, "顺时针旋转时");
        }
        return reverseRotation;
    }

    public void setEkfEnabled(boolean enable) {
        ekfEnabled = enable;
    }

    /**
     * Angle in radians of smoothed gravity within the device x-y plane, in (-π, π]; gravity with x
     * 0 and y 9.8 gives π/2.
     */
    public float getHeading() {
        return (float) Math.atan2(gravity.y, gravity.x);
    }

    public synchronized float[] getAndResetGyroSum() {
        // The copy is taken before clearing, so the caller gets the totals while the sums restart
        // from zero; the sample count is reset but not returned.
        float[] current = gyroSum.clone();
        gyroSum[0] = 0;
        gyroSum[1] = 0;
        gyroSum[2] = 0;

        gyroSampleCount = 0;
        return current;
    }

    public float getGyroMagnitude() {
        return gyroMagnitude;
    }

    public int getScreenHeadingDegrees() {
        float[] r = new float[16];
        float[] values = new float[3];
        SensorManager.getRotationMatrix(r, null, gravity.toFloatArray(),
                magnetometer);
        SensorManager.getOrientation(r, values);
        // Azimuth converted from radians and truncated toward zero, so -45.7 degrees becomes -45.
        int heading = (int) (180.0f * values[0] / Math.PI);

        return heading;
    }

    /**
     * Builds a new matrix on each call from smoothed gravity and the latest magnetometer values,
     * with no inclination output.
     */
    public float[] getRotationMatrix() {
        float[] r = new float[16];
        SensorManager.getRotationMatrix(r, null, gravity.toFloatArray(),
                magnetometer);
        return r;
    }

    public float[] getOrientationDegrees() {
        float[] r = new float[16];
        float[] values = new float[3];
        SensorManager.getRotationMatrix(r, null, gravity.toFloatArray(),
                magnetometer);
        SensorManager.getOrientation(r, values);
        // Azimuth, pitch and roll converted from radians to degrees.
        values[0] = (float) (values[0] * 180 / Math.PI);
        values[1] = (float) (values[1] * 180 / Math.PI);
        values[2] = (float) (values[2] * 180 / Math.PI);
        return values;
    }

    public boolean isEkfEnabled() {
        return ekfEnabled;
    }

    /**
     * Both branches rotate the source matrix 90 degrees about x, then premultiply it by a rotation
     * of cameraOrientation degrees about z.
     */
    public float[] getGlRotationMatrix() {
        if (!useEkfMatrix) {
            float[] rot = getRotationMatrix();
            Matrix.rotateM(rot, 0, 90, 1, 0, 0);
            float[] orient = new float[16];
            Matrix.setIdentityM(orient, 0);
            Matrix.rotateM(orient, 0, cameraOrientation, 0, 0, 1);
            Matrix.multiplyMM(rotationMatrix, 0, orient, 0, rot, 0);
        } else {
            float[] glout = new float[16];
            double[] mat = orientationEkf.getGLMatrix();
            // The EKF's double matrix is narrowed to float for the GL Matrix calls.
            for (int i = 0; i < 16; i++) {
                glout[i] = (float) mat[i];
            }
            Matrix.rotateM(glout, 0, 90, 1, 0, 0);
            float[] orient = new float[16];
            Matrix.setIdentityM(orient, 0);
            Matrix.rotateM(orient, 0, cameraOrientation, 0, 0, 1);
            Matrix.multiplyMM(rotationMatrix, 0, orient, 0, glout, 0);
        }
        return rotationMatrix;
    }

    public Vector3 getGravity() {
        return gravity;
    }

    public double getHeadingDegrees() {
        double deg;
        if (!useEkfMatrix) {
            // Uses element 0 of the orientation degrees plus the offset from setHeading, wrapped
            // into [0, 360). For example, -30 becomes 330.
            deg = (getOrientationDegrees()[0] + headingOffset) % 360;
            if (deg < 0) {
                deg += 360;
            }
            if (deg >= 360.0) {
                deg -= 360;
            }
        } else {
            // The EKF heading is returned as is, without headingOffset.
            deg = orientationEkf.getHeadingDegrees();
        }
        return deg;
    }

    public float getCameraOrientation() {
        return cameraOrientation;
    }

    public int getGyroSampleCount() {
        return gyroSampleCount;
    }

    public boolean isGyroReady() {
        return gyroReady;
    }

    /**
     * Called by start, so any bias set earlier is discarded on each start.
     */
    public void resetGyroBias() {
        Arrays.fill(gyroBias, 0.0f);
    }

    /**
     * Copies the first three values; the array needs at least three elements.
     */
    public void setGyroBias(float[] bias) {
        gyroBias[0] = bias[0];
        gyroBias[1] = bias[1];
        gyroBias[2] = bias[2];
    }

    public void setHeading(double deg) {
        // At most one 360 step is applied in each direction, so -30 becomes 330, but -400 becomes
        // -40 and 360 stays 360.
        if (deg < 0) {
            deg += 360;
        }
        if (deg > 360) {
            deg -= 360;
        }
        if (!useEkfMatrix) {
            // The measured value already includes the current offset; measuring 100 for a target
            // of 130 adds 30, so the next reading gives 130 if the sensors hold still.
            double meas = getHeadingDegrees();
            // Without the EKF, the difference from the current reading is added to the offset.
            headingOffset += (float) (deg - meas);
        } else {
            orientationEkf.setHeadingDegrees(deg);
        }
    }

    public void setRotationCallback(Callback<Float> callback) {
        rotationCallback = callback;
    }

    public int getScreenRotation() {
        return screenRotation;
    }

    public void start(Context context) {
        contextRef = new WeakReference<>(context);
        orientationListener = new OrientationHandler(this, contextRef.get());
        orientationListener.enable();
        if (Build.VERSION.SDK_INT >= 9) {
            PackageManager mPackageManager = context.getPackageManager();

            boolean hasCamera = mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
            boolean hasCameraFront = mPackageManager
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
            if (hasCamera || hasCameraFront) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Only camera 0's orientation is read, whichever camera feature was found.
                Camera.getCameraInfo(0, info);
                cameraOrientation = info.orientation;
                LG.d("Model is " + Build.MODEL);
                if (Build.MODEL.startsWith("Nexus 7")) {
                    cameraOrientation = 90.0f;
                }
                LG.d("Camera orientation is : " + info.orientation);
            } else {
                Log.i("camera", "non-support");
            }
        }
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);
        // A gyroscope switches the getters to EKF output; without one, the orientation sensor is
        // registered instead, and its events are ignored by the handler.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            sensorManager.registerListener(sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                    SensorManager.SENSOR_DELAY_GAME);
            useEkfMatrix = true;
        } else {
            sensorManager.registerListener(sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                    SensorManager.SENSOR_DELAY_GAME);
        }
        // Reset after the listeners are registered, so the next accelerometer sample reseeds
        // gravity and the first gyroscope sample only sets the timestamp; gyroSum and the sample
        // count are not cleared here.
        gyroReady = false;
        lastGyroTimestamp = 0;
        resetGyroBias();
    }

    /**
     * Each step is skipped when start has not created its object, so stop before start does
     * nothing.
     */
    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }
}
