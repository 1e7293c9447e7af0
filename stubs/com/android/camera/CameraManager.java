// Stand-in for the AOSP camera app's CameraManager: holds the shutter sound switch the capture library's camera stand-in reads.
package com.android.camera;

public class CameraManager {
    private static final CameraProxy proxy = new CameraProxy();

    public static CameraProxy getCameraProxy() {
        return proxy;
    }

    public static class CameraProxy {
        private volatile boolean shutterSoundEnabled = true;

        public void enableShutterSound(boolean enabled) {
            shutterSoundEnabled = enabled;
        }

        public boolean isShutterSoundEnabled() {
            return shutterSoundEnabled;
        }
    }
}
