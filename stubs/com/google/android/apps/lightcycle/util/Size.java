// Stand-in for the LightCycle capture library's Size.
package com.google.android.apps.lightcycle.util;

public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
