// Stand-in for the LightCycle capture library's CameraApiProxy: the camera in use, which here is a folder of images.
package com.google.android.apps.lightcycle.camera;

import java.io.File;
import java.util.List;

public abstract class CameraApiProxy {
    private static CameraApiProxy activeProxy;

    public static synchronized void setActiveProxy(CameraApiProxy proxy) {
        activeProxy = proxy;
    }

    public static synchronized CameraApiProxy instance() {
        return activeProxy;
    }

    /** The frames the camera shows, in order; empty when it has none. */
    public abstract List<File> listFrames();
}
