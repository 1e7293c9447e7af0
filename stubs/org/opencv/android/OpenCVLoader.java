// Stand-in for OpenCV's Android OpenCVLoader: loads the native library of the served org.openpnp:opencv (put on java.library.path as libopencv_java by the build).
package org.opencv.android;

public class OpenCVLoader {
    /** Loads the OpenCV natives; false when they cannot be loaded on this machine. */
    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java");
            return true;
        } catch (UnsatisfiedLinkError e) {
            android.util.Log.e("OpenCVLoader", "cannot load the OpenCV native library", e);
            return false;
        }
    }
}
