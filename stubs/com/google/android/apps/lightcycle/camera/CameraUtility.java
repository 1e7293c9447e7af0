// Stand-in for the LightCycle capture library's CameraUtility: what the active camera offers.
package com.google.android.apps.lightcycle.camera;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class CameraUtility {
    /** True when the camera has frames to show. */
    public boolean hasBackFacingCamera() {
        return !getFrames().isEmpty();
    }

    List<File> getFrames() {
        CameraApiProxy proxy = CameraApiProxy.instance();
        return proxy == null ? Collections.<File>emptyList() : proxy.listFrames();
    }
}
