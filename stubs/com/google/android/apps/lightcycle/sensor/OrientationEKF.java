// Stand-in for the LightCycle capture library's OrientationEKF: tracks the device's rotation from the gyroscope, pulled towards the accelerometer's gravity (a complementary filter, not a Kalman filter).
package com.google.android.apps.lightcycle.sensor;

public class OrientationEKF {
    /** Share of the tilt error against gravity that each accelerometer sample takes away. */
    private static final double GRAVITY_GAIN = 0.02;
    /** Device-to-world rotation, row-major 3x3; world z points up. */
    private final double[] rotation = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    private long lastGyroTimestamp;

    /** Angular speed in rad/s about the device axes; timestamp in ns. */
    public synchronized void processGyro(float[] gyro, long timestamp) {
        if (lastGyroTimestamp != 0) {
            double dt = (timestamp - lastGyroTimestamp) * 1e-9;
            multiply(rotation, axisAngle(gyro[0] * dt, gyro[1] * dt, gyro[2] * dt), rotation);
        }
        lastGyroTimestamp = timestamp;
    }

    /** Acceleration in the device axes, which points up when the device rests. */
    public synchronized void processAcc(float[] acc, long timestamp) {
        double norm = Math.sqrt(acc[0] * acc[0] + acc[1] * acc[1] + acc[2] * acc[2]);
        if (norm == 0) {
            return;
        }
        double[] up = apply(rotation, acc[0] / norm, acc[1] / norm, acc[2] / norm);
        // The axis that turns the measured up onto world up: up x (0, 0, 1).
        double ax = up[1];
        double ay = -up[0];
        double sin = Math.sqrt(ax * ax + ay * ay);
        if (sin < 1e-9) {
            return;
        }
        double angle = Math.atan2(sin, up[2]) * GRAVITY_GAIN;
        multiply(axisAngle(ax / sin * angle, ay / sin * angle, 0), rotation, rotation);
    }

    /** The device-to-world rotation as a column-major 4x4 GL matrix. */
    public synchronized double[] getGLMatrix() {
        double[] gl = new double[16];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                gl[col * 4 + row] = rotation[row * 3 + col];
            }
        }
        gl[15] = 1;
        return gl;
    }

    /** Compass-style heading of the camera's view (the device's -z axis), 0 to 360 degrees. */
    public synchronized double getHeadingDegrees() {
        double[] view = apply(rotation, 0, 0, -1);
        double heading = Math.toDegrees(Math.atan2(view[0], view[1]));
        return heading < 0 ? heading + 360 : heading;
    }

    /** Turns the world about its up axis so that the heading reads degrees. */
    public synchronized void setHeadingDegrees(double degrees) {
        double turn = Math.toRadians(getHeadingDegrees() - degrees);
        multiply(axisAngle(0, 0, turn), rotation, rotation);
    }

    /** Rotation matrix of the rotation vector (x, y, z), whose length is the angle in radians. */
    private static double[] axisAngle(double x, double y, double z) {
        double angle = Math.sqrt(x * x + y * y + z * z);
        if (angle < 1e-12) {
            return new double[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
        }
        x /= angle;
        y /= angle;
        z /= angle;
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        double t = 1 - c;
        return new double[]{
                t * x * x + c, t * x * y - s * z, t * x * z + s * y,
                t * x * y + s * z, t * y * y + c, t * y * z - s * x,
                t * x * z - s * y, t * y * z + s * x, t * z * z + c};
    }

    /** out = a * b for row-major 3x3 matrices; out may be a or b. */
    private static void multiply(double[] a, double[] b, double[] out) {
        double[] product = new double[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                product[row * 3 + col] = a[row * 3] * b[col] + a[row * 3 + 1] * b[3 + col] + a[row * 3 + 2] * b[6 + col];
            }
        }
        System.arraycopy(product, 0, out, 0, 9);
    }

    private static double[] apply(double[] m, double x, double y, double z) {
        return new double[]{
                m[0] * x + m[1] * y + m[2] * z,
                m[3] * x + m[4] * y + m[5] * z,
                m[6] * x + m[7] * y + m[8] * z};
    }
}
