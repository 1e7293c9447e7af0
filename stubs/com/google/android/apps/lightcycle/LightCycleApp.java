// Stand-in for the LightCycle capture library's LightCycleApp: set-up of the native part and the camera.
package com.google.android.apps.lightcycle;

import com.google.android.apps.lightcycle.camera.CameraUtility;

public class LightCycleApp {
    /** The stand-in's stitcher is Java, so there is no native library to load. */
    public static void initLightCycleNative() {
    }

    public static CameraUtility getCameraUtility() {
        return new CameraUtility();
    }
}
