package com.player.util;

import com.player.callback.AngleUtil;
import com.player.callback.Vec3;

/**
 * Direction of a point of the sphere grid that PanoramaRenderer builds: column sc of width
 * columns covers 2π, row st of height rows runs from the top pole down. update() puts the unit
 * vector into x, y, z.
 */
public class OrientationCalc {
    public float x;
    public float y;
    public float z;
    private int width;
    private int height;

    public OrientationCalc(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void update(int sc, int st) {
        float azimuth = (float) (2.0 * Math.PI * sc / width);
        float elevation = (float) (Math.PI / 2.0 - Math.PI * st / height);
        float[] v = AngleUtil.toCartesian(new float[]{azimuth, elevation});
        x = v[0];
        y = v[1];
        z = v[2];
    }

    /**
     * Rotates vector in place by angle radians around the unit axis (Rodrigues' formula).
     */
    public void rotateAround(Vec3 axis, float angle, Vec3 vector) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double dot = axis.x * vector.x + axis.y * vector.y + axis.z * vector.z;
        double crossX = axis.y * vector.z - axis.z * vector.y;
        double crossY = axis.z * vector.x - axis.x * vector.z;
        double crossZ = axis.x * vector.y - axis.y * vector.x;
        float rx = (float) (vector.x * cos + crossX * sin + axis.x * dot * (1 - cos));
        float ry = (float) (vector.y * cos + crossY * sin + axis.y * dot * (1 - cos));
        float rz = (float) (vector.z * cos + crossZ * sin + axis.z * dot * (1 - cos));
        vector.x = rx;
        vector.y = ry;
        vector.z = rz;
    }
}
