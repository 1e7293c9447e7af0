package com.player.callback;

import android.opengl.Matrix;

/**
 * Angle conversions of the player. Spherical angles are {azimuth, elevation} in radians; the
 * matching unit vector is (cos e cos a, sin e, cos e sin a), y pointing up.
 */
public class AngleUtil {

    public static float toRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    /**
     * A view limit for the vertical angle, in radians.
     */
    public static float pitchToRadians(float degrees) {
        return toRadians(degrees);
    }

    /**
     * A view limit or start value for the horizontal angle, in radians.
     */
    public static float yawToRadians(float degrees) {
        return toRadians(degrees);
    }

    public static float[] toCartesian(float[] spherical) {
        double azimuth = spherical[0];
        double elevation = spherical[1];
        return new float[]{
                (float) (Math.cos(elevation) * Math.cos(azimuth)),
                (float) Math.sin(elevation),
                (float) (Math.cos(elevation) * Math.sin(azimuth))};
    }

    public static float[] sphericalToCartesian(float[] spherical) {
        return toCartesian(spherical);
    }

    /**
     * Inverse of toCartesian, with the azimuth in [0, 2π); only the first three values of the
     * vector are read.
     */
    public static float[] cartesianToSpherical(float[] vector) {
        double x = vector[0];
        double y = vector[1];
        double z = vector[2];
        double azimuth = Math.atan2(z, x);
        if (azimuth < 0) {
            azimuth += 2 * Math.PI;
        }
        return new float[]{
                (float) azimuth,
                (float) Math.atan2(y, Math.sqrt(x * x + z * z))};
    }

    /**
     * View matrix for the renderer's {pitch, yaw, roll} in radians: pitch turns the picture
     * around the line of sight, yaw tilts the view up or down and roll pans it around the
     * vertical axis, applied in that order.
     */
    public static float[] toRotationMatrix(float[] angles) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.rotateM(matrix, 0, (float) Math.toDegrees(angles[0]), 0.0f, 0.0f, 1.0f);
        Matrix.rotateM(matrix, 0, (float) Math.toDegrees(angles[1]), 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(matrix, 0, (float) Math.toDegrees(angles[2]), 0.0f, 1.0f, 0.0f);
        return matrix;
    }
}
