// Stand-in for the LightCycle capture library's Vector3.
package com.google.android.apps.lightcycle.math;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float[] toFloatArray() {
        return new float[]{x, y, z};
    }
}
